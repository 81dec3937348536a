com.telrivex.allspark.takara.account.LoginUiBridge

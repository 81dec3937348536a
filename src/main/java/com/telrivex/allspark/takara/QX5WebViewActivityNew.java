package com.telrivex.allspark.takara;

import com.norvarel.qu.open.QX5WebViewActivity;

/**
 * The main screen: the page of its webview_url extra.
 */
public class QX5WebViewActivityNew extends QX5WebViewActivity {
}

package com.norvarel.open.biz.account;

/**
 * Stand-in for the login SDK's user: memberId d(), token e(), name b(), avatar c(), phone f(),
 * phone-bound flag a() and WeChat-bound flag h(), the flags kept as 1 or 0.
 */
public class UserModel {
    private final String memberId;
    private final String token;
    private String name;
    private String avatar;
    private final String phone;
    private int phoneBound;
    private int weChatBound;

    public UserModel(String memberId, String token, String name, String phone) {
        this.memberId = memberId;
        this.token = token;
        this.name = name;
        this.phone = phone;
    }

    public String d() {
        return memberId;
    }

    public String e() {
        return token;
    }

    public String b() {
        return name;
    }

    public String c() {
        return avatar;
    }

    public String f() {
        return phone;
    }

    public boolean a() {
        return phoneBound == 1;
    }

    public boolean h() {
        return weChatBound == 1;
    }

    public void a(int phoneBound) {
        this.phoneBound = phoneBound;
    }

    public void b(int weChatBound) {
        this.weChatBound = weChatBound;
    }

    public void a(String name) {
        this.name = name;
    }

    public void b(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public String toString() {
        return "UserModel{memberId=" + memberId + ", name=" + name + ", phone=" + phone
                + ", phoneBound=" + phoneBound + ", weChatBound=" + weChatBound + "}";
    }
}

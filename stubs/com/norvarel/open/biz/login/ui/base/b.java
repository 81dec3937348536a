package com.norvarel.open.biz.login.ui.base;

/**
 * Stand-in for the login SDK's login page options; the stand-in page has none.
 */
public class b {
}

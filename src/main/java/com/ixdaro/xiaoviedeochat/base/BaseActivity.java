package com.ixdaro.xiaoviedeochat.base;

/**
 * 登录、习惯页面的基础类，行为同 SimpleBaseActivity
 */
public abstract class BaseActivity extends SimpleBaseActivity {
}

// Stand-in for the com.ny.key account SDK (not served): the callback that receives the keys.
package com.ny.key;

/** Receives the Baidu and the ByteDance (zijie) key pairs of the account. */
public abstract class AccountCallBack {

    public abstract void baiduInfro(String baiduAk, String baiduSk);

    public abstract void zijieInfro(String ak, String sk);
}

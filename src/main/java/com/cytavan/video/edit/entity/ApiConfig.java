/*
 * Constant base URL plus relative endpoint paths for account, VIP, password and config requests;
 * the paths have no leading slash, so each goes straight after the base, which ends in one.
 */
package com.cytavan.video.edit.entity;

public class ApiConfig {
    public static final String baseUrl="https://203.0.113.10/m/";
    public static final String login="api/dologin";
    public static final String register="api/doRegister";
    public static final String delAccount="api/delAccount";
    public static final String modifyVip="api/updateVip";
    public static final String modifyPw="api/updatePsw";
    public static final String queryVipPriceByKey="api/queryVipPriceByKey";
    public static final String queryConfigByKey="api/queryConfigByKey";
}

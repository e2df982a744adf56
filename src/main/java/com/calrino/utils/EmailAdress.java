/*
 * Keeps one shared static table that links an email domain to the address of that provider's
 * webmail login or start page. setmap fills the table and nothing else does, so until setmap runs
 * every lookup returns null. Lookups need an exact key, because a longer and a shorter form of a
 * domain are separate entries and subdomains do not fall back to their parent.
 */
package com.calrino.utils;

import java.util.HashMap;

/**
 * 浏览器中编辑邮箱默认地址
 */
public class EmailAdress
{

    /**
     * Public, static and mutable, and HashMap is not synchronized, so setmap should run before
     * other threads read the map. Calling setmap again writes the same keys, which replaces the
     * values and adds no duplicates.
     */
    public static HashMap<String, String> webmailUrlByDomain = new HashMap<String, String>();

    /**
     * Inserts every entry into the shared map. The values differ in form: most use http, some use
     * https, some point to a login page with query parameters and one includes a port.
     */
    public static void setmap(){

        webmailUrlByDomain.put("qq.com", "http://m.mail.qq.com/");
        webmailUrlByDomain.put("163.com", "http://mail.163.com");
        webmailUrlByDomain.put("yahoo.com", "http://mail.cn.yahoo.com");
        // This value keeps query parameters that name the domain, so the login page opens for that
        // domain.
        webmailUrlByDomain.put("126.com", "http://m.mail.163.com/auth/login.s?domain=126.com&fromHost=wap.126.com");
        webmailUrlByDomain.put("sina.com.cn", "http://mail.sina.com.cn/mobile/index.php?vt=4");
        webmailUrlByDomain.put("sina.com", "http://mail.sina.com");
        webmailUrlByDomain.put("sina.cn", "http://mail.sina.cn");
        webmailUrlByDomain.put("sohu.com", "http://m.mail.sohu.com/");
        webmailUrlByDomain.put("gmail.com", "http://accounts.google.com/ServiceLogin");
        webmailUrlByDomain.put("hitmail.com", "http://login.live.com/login.srf");
        webmailUrlByDomain.put("outlook.com", "http://mail.live.com/");
        webmailUrlByDomain.put("yeah.net", "http://mail.yeah.net/");
        webmailUrlByDomain.put("139.com", "http://html5.mail.10086.cn/");
        webmailUrlByDomain.put("tom.com", "http://web.mail.tom.com/webmail/login/index.action");
        webmailUrlByDomain.put("21cn.com", "http://mail.21cn.com/");
        webmailUrlByDomain.put("shanggmail.com", "http://www.shangmail.com/index");
        webmailUrlByDomain.put("china.com", "http://mail.china.com");
        webmailUrlByDomain.put("sogou.com", "http://mail.sogou.com/");
        webmailUrlByDomain.put("188.com", "http://smart.mail.188.com/?dv=smart");
        webmailUrlByDomain.put("foxmail.com", "http://w.mail.qq.com");
        webmailUrlByDomain.put("hexun.com", "http://mail.hexun.com/");
        webmailUrlByDomain.put("189.cn", "http://wap.189.cn/wapmail/");
        webmailUrlByDomain.put("wo.com.cn", "http://mail.wo.com.cn/mail/login.action");
        webmailUrlByDomain.put("eyou.com", "http://www.eyou.com/");
        webmailUrlByDomain.put("sto.cn", "http://mail.sto.cn/");
        webmailUrlByDomain.put("corpease.net", "http://mail.corpease.net/coremail/xphone/index.jsp");
        webmailUrlByDomain.put("2980.com", "http://www.2980.com/");
        webmailUrlByDomain.put("sohu.net", "http://mail.sohu.net/");
        webmailUrlByDomain.put("cntv.cn", "http://m.mail.cntv.cn/");
        webmailUrlByDomain.put("11.com", "http://mail.11.com/");
        webmailUrlByDomain.put("263.net", "http://mail.263.net/");
        webmailUrlByDomain.put("600683.com", "http://mail.600683.com/m/index.action");
        // This query string holds a second URL as a parameter, so the value must be used as it
        // stands and not split at the "?".
        webmailUrlByDomain.put("asus.com", "http://mymail.asus.com/OWA/auth/logon.aspx?url=https://mymail.asus.com/OWA/&reason=0");
        webmailUrlByDomain.put("bjwav.cn", "http://mail.bjwav.cn/");
        webmailUrlByDomain.put("bnumo.cn", "http://mail.bnumo.cn/");
        webmailUrlByDomain.put("chawsun.com", "http://mail.chawsun.com/");
        webmailUrlByDomain.put("china-ehealthcare.cn", "http://mail.china-ehealthcare.cn/");
        webmailUrlByDomain.put("chuangyejia.com", "http://mail.chuangyejia.com/login.jsp");
        webmailUrlByDomain.put("citiz.net", "http://mail.citiz.net/");
        webmailUrlByDomain.put("cmsonline.net", "http://mail.cmsonline.net/webmail/views/login/Login.htm");
        webmailUrlByDomain.put("cn-ims.com", "http://mail.cn-ims.com/owa/auth/logon.aspx");
        // The key and the value use different hosts here: a domain can map to a page on an
        // unrelated hosting service.
        webmailUrlByDomain.put("comhui.com", "http://exmail.qq.com/domain/comhui.com");
        webmailUrlByDomain.put("dict.cn", "https://mail.dict.cn/src/login.php");
        webmailUrlByDomain.put("dongling-hr.com", "http://mail.dongling-hr.com/");
        webmailUrlByDomain.put("ekarma.cn", "http://mail.ekarma.cn/");
        webmailUrlByDomain.put("fanbin.com", "http://mail.fanbin.com/");
        webmailUrlByDomain.put("gdb.com.cn", "http://mail1.cgbchina.com.cn/login.html");
        webmailUrlByDomain.put("honestwalker.com", "http://mail.honestwalker.com/");
        webmailUrlByDomain.put("iknow.com", "http://mail.iknow.com/");
        webmailUrlByDomain.put("iknowing.com", "http://mail.company.example/");
        webmailUrlByDomain.put("junzejun.com", "http://mail.junzejun.com/");
        // The port is part of this value, so any code that builds URLs from these values must keep
        // it.
        webmailUrlByDomain.put("kanecn.com", "http://mail.kanecn.com:88/login.php");
        webmailUrlByDomain.put("kingwai.com", "http://mail.kingwai.com/");
        webmailUrlByDomain.put("laomaoffice.com", "http://mail.laomaoffice.com/login.htm");
        webmailUrlByDomain.put("mail.com", "http://www.mail.com/");
        webmailUrlByDomain.put("mail.ru", "http://mail.ru/");
        // This key is a full mail host and not a bare domain, so it matches only addresses with
        // exactly that host after the "@".
        webmailUrlByDomain.put("mail.ustc.edu.cn", "http://mail.ustc.edu.cn/");
        webmailUrlByDomain.put("mailinator.com", "http://mailinator.com/");
        webmailUrlByDomain.put("micamika.com", "http://mail.micamika.com/");
        webmailUrlByDomain.put("pku.org.cn", "http://mail.pku.org.cn/tmailer/public/pkuorg.jsp");
        // The value's host is unrelated to the key's domain, so code must not expect the link to
        // contain the key.
        webmailUrlByDomain.put("rmqkr.net", "http://10minutemail.com/10MinuteMail/index.html");
        webmailUrlByDomain.put("samples.cn", "http://mail.samples.cn/");
        webmailUrlByDomain.put("sh.chinamobile.com", "https://mail.sh.chinamobile.com/");
        webmailUrlByDomain.put("shandacapital.com", "https://mail.snda.com/index.do");
        webmailUrlByDomain.put("shanghai-air.com", "http://mail.shanghai-air.com/");
        webmailUrlByDomain.put("shsjit.com", "http://mail.shsjit.com/webmail/src/login.php");
        webmailUrlByDomain.put("shu.edu.cn", "http://mail.shu.edu.cn/");
        webmailUrlByDomain.put("shvri.ac.cn", "http://mail.shvri.ac.cn/");
        webmailUrlByDomain.put("sioc.ac.cn", "http://mail.cstnet.cn");
        webmailUrlByDomain.put("spspvc.com.cn", "http://mail.spspvc.com.cn/owa/auth/logon.aspx");
        webmailUrlByDomain.put("srcb.com", "http://mail.srcb.com/");
        webmailUrlByDomain.put("tmimi.com", "http://mail.tmimi.com/");
        webmailUrlByDomain.put("tplife.com", "http://mail.tplife.com/rcmail/");
        webmailUrlByDomain.put("trip8.com", "http://mail.trip8.com/extmail/cgi/index.cgi");
        webmailUrlByDomain.put("vbuluo.com", "http://mail.vendor.example/");
        webmailUrlByDomain.put("vgift.com.cn", "http://mail.vgift.com.cn/");
        webmailUrlByDomain.put("xdf.cn", "http://mail.xdf.cn/");
        webmailUrlByDomain.put("xiuzhou.gov.cn", "http://mail.xiuzhou.gov.cn/");
        webmailUrlByDomain.put("yunhosting.com", "http://mail.yunhosting.com/");
        webmailUrlByDomain.put("yutomachine.com", "http://mail.yutomachine.com/fangmail/cgi/index.cgi");
        webmailUrlByDomain.put("zailushang.cn", "http://mail.zailushang.cn");
        webmailUrlByDomain.put("zhiyixing.com", "http://mail.zhiyixing.com/src/login.php");

    }
}

/*
 * Turns one comma-separated table into three lookup maps. Each entry is a two-letter country code
 * followed directly by its calling code. Every getter splits and parses the whole table again and
 * returns a new HashMap, so callers that look up often should keep the map they got.
 */
package com.calldorado.util.constants;

import java.util.HashMap;

/**
 * ITU calling codes by lower-case ISO 3166 country code. The codes are prefix-free (all of the
 * North American numbering plan is 1), so matching a number's start finds at most one code. The
 * table is ordered by code; the first country of a shared code is the one the reverse table keeps.
 */
public class PhoneCountryCodeHolder {
    private static final String TABLE =
            "us1,ca1,ag1,ai1,as1,bb1,bm1,bs1,dm1,do1,gd1,gu1,jm1,kn1,ky1,lc1,mp1,ms1,pr1,sx1,tc1,tt1,vc1,vg1,vi1,"
            + "ru7,kz7,eg20,za27,gr30,nl31,be32,fr33,es34,hu36,it39,va39,ro40,ch41,at43,gb44,gg44,im44,je44,dk45,se46,"
            + "no47,sj47,pl48,de49,pe51,mx52,cu53,ar54,br55,cl56,co57,ve58,my60,au61,cc61,cx61,id62,ph63,nz64,pn64,sg65,"
            + "th66,jp81,kr82,vn84,cn86,tr90,in91,pk92,af93,lk94,mm95,ir98,ss211,ma212,eh212,dz213,tn216,ly218,gm220,"
            + "sn221,mr222,ml223,gn224,ci225,bf226,ne227,tg228,bj229,mu230,lr231,sl232,gh233,ng234,td235,cf236,cm237,"
            + "cv238,st239,gq240,ga241,cg242,cd243,ao244,gw245,io246,sc248,sd249,rw250,et251,so252,dj253,ke254,tz255,"
            + "ug256,bi257,mz258,zm260,mg261,re262,yt262,zw263,na264,mw265,ls266,bw267,sz268,km269,sh290,er291,aw297,"
            + "fo298,gl299,gi350,pt351,lu352,ie353,is354,al355,mt356,cy357,fi358,ax358,bg359,lt370,lv371,ee372,md373,"
            + "am374,by375,ad376,mc377,sm378,ua380,rs381,me382,xk383,hr385,si386,ba387,mk389,cz420,sk421,li423,fk500,"
            + "bz501,gt502,sv503,hn504,ni505,cr506,pa507,pm508,ht509,gp590,bl590,mf590,bo591,gy592,ec593,gf594,py595,"
            + "mq596,sr597,uy598,cw599,bq599,tl670,aq672,bn673,nr674,pg675,to676,sb677,vu678,fj679,pw680,wf681,ck682,"
            + "nu683,ws685,ki686,nc687,tv688,pf689,tk690,fm691,mh692,kp850,hk852,mo853,kh855,la856,bd880,tw886,mv960,"
            + "lb961,jo962,sy963,iq964,kw965,sa966,ye967,om968,ps970,ae971,il972,bh973,qa974,bt975,mn976,np977,tj992,"
            + "tm993,az994,ge995,kg996,uz998";

    /**
     * Country code to calling code, for example us -> 1 and gb -> 44.
     */
    public HashMap<String, Integer> getCountryCodeTable() {
        HashMap<String, Integer> table = new HashMap<>();
        for (String entry : TABLE.split(",")) {
            // The first two characters are the country and the rest the code: "eg20" gives eg ->
            // 20. A country listed twice would keep its last code.
            table.put(entry.substring(0, 2), Integer.valueOf(entry.substring(2)));
        }
        return table;
    }

    /**
     * Calling code to country code.
     */
    public HashMap<Integer, String> getMccCodeTable() {
        HashMap<Integer, String> table = new HashMap<>();
        for (String entry : TABLE.split(",")) {
            Integer code = Integer.valueOf(entry.substring(2));
            // The containsKey check makes the first country of a shared code win: 1 -> us, 7 ->
            // ru, 44 -> gb. Without it the last would win, giving vi, kz and je.
            if (!table.containsKey(code)) {
                table.put(code, entry.substring(0, 2));
            }
        }
        return table;
    }

    /**
     * Every country code of the table, keyed by itself.
     */
    public HashMap<String, String> getCountryNameTable() {
        HashMap<String, String> table = new HashMap<>();
        for (String entry : TABLE.split(",")) {
            // Key and value are the same, for example gb -> gb, so the map works as a set of the
            // listed country codes.
            table.put(entry.substring(0, 2), entry.substring(0, 2));
        }
        return table;
    }
}

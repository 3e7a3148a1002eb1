/*
 * Groups result codes, string keys, log tags, network parameters, payment and call-type flags,
 * Handler message codes and init states into nested static holder classes. The int and String
 * values are compile-time constants, so classes that use them copy the value in at build time, and
 * changing one means rebuilding those users. Codes compared in one switch must stay distinct
 * within their group.
 */
package com.ul.truckman.global;

public class LocalConstants {
    /**
     * Outer result codes: -1, 1 and 2. InitFlag.SUCCESS is 100, so an unqualified SUCCESS and
     * InitFlag.SUCCESS are different values.
     */
    public static final int ERROR = -1;
    public static final int SUCCESS = 1;
    public static final int UPDATE = 2;
    
    /**
     * A result code of 3 paired with a request code of 4, kept apart so the two can't be mistaken
     * for each other.
     */
    public static final int RESULT_CODE_CALL = 3;
    public static final int REQUEST_CODE_CALL = 4;
    
    
    /**
     * Key names to look up in a response: state, status and msg.
     */
    public static class TagKey {
        public static final String STATE = "state";
        public static final String STATUS = "status";
        public static final String MSG = "msg";
    }
    
    /**
     * Key strings for passing data between screens; the lookup must use the same key the sender
     * used.
     */
    public static class DataKey {
        public static final String NEWS_DATA_KEY = "news";
        
        public static final String CENTER_NUM = "center_num";
        
        public static final String IMFORMATIONID = "informationId";
        public static final String CONTENT_URL = "contentUrl";
        
        public static final String CATALOG_ID = "catalogId";
        public static final String CATALOG_TITLE = "catalogTitle";
        public static final String TABULATION = "tabulation";
    }
    
    public static class LogTag {
    	public static final String BASETOOL = "basetool";
        public static final String APP = "app";
        public static final String MESS = "mess";
        public static final String FIND_PWD = "findpwd";
        public static final String DATABASE = "com/ul/truckman/database";
        public static final String DIALCAll = "dialcall";
    }
    
    public static class Params {
       /**
        * Both timeouts are in milliseconds: 4*1000 gives 4000, four seconds.
        */
       public static final int REQUEST_TIMEOUT = 4*1000;//设置请求超时4秒钟
       public static final int SO_TIMEOUT = 4*1000;  
       public static final String fromSource = "android";
       /**
        * Eight phone number strings held in a mutable array, so a caller can overwrite an entry
        * even though the reference is final.
        */
       public static final String[] CENTER_NUMBERS = {"020-55500001", "020-55500002", 
    	   "020-55500003", "020-55500004", "020-55500005", "020-55500006", "020-55500007", "020-55500008"};
    }
    
    public static class PayFlag {
    	/**
    	 * Payment channel flags 1, 2 and 3, one per channel.
    	 */
    	public static final int ALIPAY = 1;
    	public static final int WECHAT = 2;
    	public static final int YIZHIFU = 3;
    }
    
    /**
     * 通话类型
     * 
     */
    public static class CallType {
    	public static final int HIDE_CALL = 1; //隐藏通话
    	public static final int SHOW_CALL = 2; //显号通话
    }
    
    /**
     * Handler 消息标志
     * 
     */
    public static class HandlerWhat {
        /**
         * Failure codes mirror their success codes with the sign flipped: 11/-11, 15/-15, 10/-10.
         * CONNECT_ERROR shares -1 with the outer ERROR.
         */
        public static final int NO_DATA = 0;
        public static final int OK = 1;
        public static final int CONNECT_ERROR = -1;
        
        public static final int CENTER_NUM_SHOW = 200;
        public static final int CENTER_NUM_HIDE = 201;
        
        public static final int GET_RIGHT_SUCCESS = 11;
        public static final int GET_RIGHT_ERROR = -11;
        
        public static final int VISIBLE_FLAG = 15;
        public static final int INVISIBLE_FLAG = -15;
        
        public static final int LOGIN_SUCCESS = 10;//登录成功后的标志
        public static final int LOGIN_ERROR = -10;// 登录失败后的标志
    }
    
    /**
     * 初始化 Flag状态
     * 
     */
    public static class InitFlag {
        /**
         * Init states 100, -100, 99 and -200, all distinct so one switch can tell them apart.
         */
        public static final int SUCCESS = 100;
        
        public static final int ERROR = -100;
        
        public static final int EMPTY = 99;
        
        public static final int BEFORCE_INIT = -200;
    }

    
}

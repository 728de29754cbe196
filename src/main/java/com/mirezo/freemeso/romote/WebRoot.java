package com.mirezo.freemeso.romote;

public class WebRoot {

	 /**
	  * Derived roots are computed once at class load, so reassigning ROOT_url later does not
	  * update them. The system property freemeso.root_url (e.g. http://127.0.0.1:8765 for the
	  * local server in stubs/server) replaces the default.
	  */
	 public static String ROOT_url=System.getProperty("freemeso.root_url", "https://app.survey.example");

     public static String ROOT_url_api=ROOT_url+"/fmapi/";


     public static String WEB_ROOT = ROOT_url_api+"freemeso-survey-service";

     public static String WEB_ROOT1=ROOT_url_api;

    //调用新的接口
    public static String NEW_WEB_ROOT1=WEB_ROOT1;
}

/*
 * Reads an app key and security key from the KysdAnySDKConfig.xml asset and uses them to set up
 * the WandouGamesApi SDK while the application starts. attachBaseContext reads both keys and
 * initialises the plugin before the framework attaches the context. onCreate then reads them again
 * and builds the shared static instance that getWandouGamesApi returns.
 */
package cn.belrira.kysdanysdk;

import android.app.Application;
import android.content.Context;
import android.util.Xml;

import com.wandoujia.mariosdk.plugin.api.api.WandouGamesApi;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 使用Application类来初始化豌豆荚SDK
 * appKey和securityKey从apk包下的KysdAnySDKConfig.xml文件读取
 * */
public class KysdAnySDKApplication extends Application{
	private static WandouGamesApi wandouGamesApi;
	
	private static String APP_KEY="appKey";
	private static String SECURITY_KEY="securityKsy";
	
	/**
	 * 获取豌豆荚SDK实例
	 */
	public static WandouGamesApi getWandouGamesApi() {
		return wandouGamesApi;
	}
	
	/**
	 * 解析apk包下的KysdAnySDKConfig.xml文件
	 * */
	public static String parseSDKConfigXML(Context context,String _key){
    	String str="";
    	try {
			  XmlPullParser xmlPullParser=Xml.newPullParser();
			  // The file is opened from the assets of the given context, so any context whose
			  // getAssets works is enough. On a missing file or bad XML the exception is only
			  // printed and "" is returned.
			  InputStream inputStream=context.getAssets().open("KysdAnySDKConfig.xml");
			  xmlPullParser.setInput(inputStream, "utf-8");
			  int type=xmlPullParser.getEventType();  
			  while(type !=XmlPullParser.END_DOCUMENT){
				  String name=xmlPullParser.getName();
				  switch(type){
				  case XmlPullParser.START_TAG:
					  // Tag names are matched ignoring case. If several tags match, the loop keeps
					  // going and the last one's text wins.
					  if(_key.equalsIgnoreCase(name)){
						 str = xmlPullParser.nextText();//获取文本信息  
					  }
					  break;
				  case XmlPullParser.END_TAG: 
					  break;
				  }
				  type=xmlPullParser.next();//切换到下一个元素
			  }
			  if(inputStream!=null){
				  inputStream.close();
			  }
		  }catch(XmlPullParserException e){
			  e.printStackTrace();
		  } catch (IOException e) {
			e.printStackTrace();
		  }
    	return str;
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		// This runs before super.attachBaseContext, using the raw base context. appKey must hold a
		// decimal long, because Long.valueOf throws NumberFormatException on "" or on other text.
		String appKey = parseSDKConfigXML(base,APP_KEY);  
        String securityKey = parseSDKConfigXML(base,SECURITY_KEY);  
        WandouGamesApi.initPlugin(base, Long.valueOf(appKey), securityKey);  
		super.attachBaseContext(base);
	}
	@Override
	public void onCreate() {
		Context context = this.getApplicationContext( );
		/**
		 * 初始化豌豆荚SDK
		 */
		String appKey = parseSDKConfigXML(context,APP_KEY);
		String securityKey = parseSDKConfigXML(context,SECURITY_KEY);
		// getWandouGamesApi returns null until this line has run.
		wandouGamesApi = new WandouGamesApi.Builder(this, Long.valueOf(appKey), securityKey).create();
		wandouGamesApi.setLogEnabled(true);
		super.onCreate();
	}
	
}

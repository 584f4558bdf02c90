/*
 * Base activity that holds the shared channel, game, server and device state for a vendor SDK
 * wrapper, and talks to a gateway over HTTP. The static fields (context, HTTP helper, ids, token,
 * order number, notify URL) are filled in elsewhere and read by every request. Each request builds
 * the static map in key order, signs it with getMD5SignData and sends it through
 * exeUri.asyncConnect. Order creation reports back either through the passed callback or through
 * mKysdAnySDKListener. The logout and phone-info requests ignore the response.
 */
package cn.belrira.kysdanysdk;

import android.app.Activity;
import android.content.Context;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.widget.Toast;

import cn.belrira.kysdanysdk.domain.Order;
import cn.belrira.kysdanysdk.domain.PhoneState;
import cn.belrira.kysdanysdk.domain.TokenResultData;
import cn.belrira.kysdanysdk.domain.UserInfo;
import cn.belrira.kysdanysdk.sdkinterface.KysdAnySDKListener;
import cn.belrira.kysdanysdk.utils.JSONHelper;
import cn.belrira.kysdanysdk.utils.KysdAnySDKExeUri;
import cn.belrira.kysdanysdk.utils.KysdAnySDKUtil;
import cn.belrira.kysdanysdk.utils.MD5Helper;
import cn.belrira.kysdanysdk.utils.PermissionHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 厂商SDK封装基类 
 * 负责与服务器交互：登出、创建订单、上传手机信息
 * */
public class KysdAnySDKBaseUser extends Activity{
	
	/**
	 * Must be set before getAllPhoneState, getUserPhoneInfo or the one-argument parseSDKConfigXML
	 * are called, since they dereference it.
	 */
	public static Context mContext = null;
	public KysdAnySDKListener        mKysdAnySDKListener;
	public static KysdAnySDKExeUri   exeUri;
    /**
     * Shared by every request method. Each new request replaces it, except getUserPhoneInfo, which
     * adds to whatever map it already holds.
     */
    public static Map<String, String> map;
    public static String KYSD_ANYSDK_EXIT_V2="https://sdk-gateway.example/Loginv2/Logout";//登出接口
    public static String KYSD_ANYSDK_CLIENGETTOKENANDSERVERS_V2="https://sdk-gateway.example/Loginv2/ClientLoginForGetTokenAndServers";//获取token和服务器列表接口
    public static String KYSD_ANYSDK_GETORDER_V2="https://sdk-gateway.example/Orderv2/CreateAnySdkOrder";//创建订单接口
    public static String KYSD_ANYSDK_GET_USER_PHONEINFO="https://sdk-gateway.example/LoginV2/OpenGameMobileInformation";//上传手机信息接口
    public static String KYSD_ANYSDK_UPLOADER_EXCEPTION_EINFO="https://sdk-gateway.example/Exception/RecordGameException";//游戏崩溃日志数据
    public static String mAccessToken     = null;
	public static String mAnySDKGameId    = null;
	public static String mChannelId       = null;
	public static String mServerId        = null;
	public static String mAnySDKOrder     = null;
	public static String mGameVersion     = null;
	public static String mNotifyurl       = null;
	
	/**
	 * 手机唯一标识码
	 */
    public static String uuid = "";
    
    public interface KysdAnySDKUserCallback{
    	public void callBack();
    }
    /**
     * 将 key=value|key=value 格式的字符串转换成map
     * */
    public Map<String, String> spliteString(String param){
    	// A TreeMap sorts the keys. For example, "b=2|notifyurl=a=c|x" becomes {b=2,
    	// notifyurl=a=c, x=""}. Splitting with limit 2 keeps later '=' signs in the value, and a
    	// part with no '=' maps to "".
    	Map<String, String> map = new TreeMap<String, String>();
    	if(param!=null){
    	   String[] str = param.split("\\|");	
    	   for(String str2:str){
    		   String[] str3 = str2.split("=", 2);
    		   map.put(str3[0],str3.length > 1 ? str3[1] : "");
    	   }
    	}
    	return map;
    }
    /**
     * 游戏登出时通知服务器
     * */
    public void anySDKExit(String channelId,String _gameId,String serverId,String userId){
    	// The comparator gives plain String order, which is the same as the TreeMap's natural
    	// order. Either way the keys come out sorted.
    	map = new TreeMap<String, String>(new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
			    return lhs.compareTo(rhs);
			}
		});
    	map.put("channelId", channelId);//渠道ID          
    	map.put("gameId", _gameId);//游戏ID
    	map.put("serverId", serverId);//游戏服务器ID
    	map.put("userId", userId);//用户ID
    	map.put("guid", uuid);//手机唯一标识码
    	// The callback body is empty, so the result of the logout request is never checked.
    	exeUri.asyncConnect(KYSD_ANYSDK_EXIT_V2, map, KysdAnySDKExeUri.HttpMethod.GET, new KysdAnySDKExeUri.KysdAnySDKHttpConnectionCallback() {
			@Override
			public void execute(String response) {
			}
		});
    }
    /**
     * 将金额除以100并取整
     * */
    public String conversionValuation(String textString){
    	// For example, "1999" becomes 1999.0, then 19.99, then 19 after the int cast drops the
    	// fraction. A null or non-numeric text throws here.
    	Double amount=Double.valueOf(textString);
	    int yuan=(int)(amount/100);
        return String.valueOf(yuan);
    }
    /**
     * 描述：获取全部手机数据
     * */
    public PhoneState getAllPhoneState(){
    	PhoneState phoneState = new PhoneState();
    	// Each field of the PhoneState is copied from the util results, with memory sizes turned
    	// into readable strings by Formatter.
    	Map<String, String> rs = KysdAnySDKUtil.getPhoneState(mContext);
		phoneState.setImei(rs.get("imei"));
    	phoneState.setIesi(rs.get("iesi"));
    	phoneState.setMac(rs.get("mac"));
    	phoneState.setPhoneType(rs.get("phoneType"));
    	phoneState.setRam_max(Formatter.formatFileSize(mContext, KysdAnySDKUtil.getTotalMemory(mContext)));
    	phoneState.setRam_avaliable(Formatter.formatFileSize(mContext, KysdAnySDKUtil.getFreeMemory(mContext)));
    	DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        phoneState.setScreenWidth(dm.widthPixels);
        phoneState.setScreenHight(dm.heightPixels);
        phoneState.setCpu_max(KysdAnySDKUtil.getMaxCpuFreq());
        phoneState.setCpu_avaliable(KysdAnySDKUtil.getCurCpuFreq());
        phoneState.setSysVersion(KysdAnySDKUtil.getSystemVersion());
        return phoneState;
    }
    /**
     * 向服务器创建订单，参数按key排序后生成md5签名
     * 成功时保存订单号和通知地址并调用userCallback，失败时通过mKysdAnySDKListener回调
     * */
    protected void getOrder(final Context context,
			String productId,
			String userid,
			String serverId,
			final String anySdkProductId,
			String productName,
			String monthProductId,
			String productNum,
			String productData,
			String price,
			String gameRoleId,
			String gameParamData,
			String sdkVersion,
			String sdkOrderId,
			final KysdAnySDKUserCallback userCallback){
		map = new TreeMap<String, String>(new Comparator<String>() {
		    @Override
		    public int compare(String lhs, String rhs) {
		        return lhs.compareTo(rhs);
		    }
		});
		map.put("channelId", mChannelId);//渠道ID
		map.put("gameId", mAnySDKGameId);//游戏ID
		map.put("serverId", serverId); //游戏服务器ID
		// The price is converted with conversionValuation, so the gateway gets the whole number of
		// price divided by 100.
		map.put("amount", conversionValuation(price)); //金额
		map.put("productId", anySdkProductId);//第三方产品Id
		map.put("roleId", gameRoleId);//游戏角色ID
		map.put("productName", productName);//游戏产品名称
		map.put("productNum", productNum); //游戏产品数量
		map.put("productData", productData);//游戏产品描述
		map.put("guid", uuid);//手机唯一标识码
		map.put("channelUserId", userid);//渠道方用户ID
		// The sign is computed over every entry above, in key order, before "sign" itself is
		// added.
		map.put("sign", getMD5SignData(map, "key", "YOUR_ORDER_SIGN_KEY"));
		exeUri.asyncConnect(KYSD_ANYSDK_GETORDER_V2, map, KysdAnySDKExeUri.HttpMethod.GET, new KysdAnySDKExeUri.KysdAnySDKHttpConnectionCallback() {
			@Override
			public void execute(String response) {
				try {
				    // A null response means the request got no reply. Network availability picks
				    // the failure code and message shown to the user.
				    if(response==null){
				    	if(PermissionHelper.isNetworkAvailable(context)){//如果已经连接网络
				    	    mKysdAnySDKListener.onCallBack(19, getUserInfo(null));//支付失败
			    		    Toast.makeText(context, "网络不给力，请稍后重试", Toast.LENGTH_LONG).show();
			    	    }else{
			    		    Toast.makeText(context, "请检查网络是否可用", Toast.LENGTH_LONG).show();
			    		    mKysdAnySDKListener.onCallBack(21, getUserInfo(null));//没有网络
			    	    }
				    }else{
			    	    Order order = JSONHelper.parseObject(response,Order.class);
			    	    // Only status 1 counts as success. Then the order number and the optional
			    	    // notifyurl from the channel data are stored in static fields before
			    	    // userCallback runs, so the callback can read them.
			    	    if (order.getStatus()==1) {
							mAnySDKOrder=order.getAnySdkorderNo();
							String channelInfo = order.getChannelData();//渠道返回额外数据
							if(channelInfo!=null){
						       // This local map hides the static map that holds the signed
						       // request.
						       Map<String, String> map = spliteString(channelInfo);//额外数据															
							   String notifyUrl = map.get("notifyurl");
							   mNotifyurl=notifyUrl;
						    }
							userCallback.callBack();
			    	    }else{
			    	    	mKysdAnySDKListener.onCallBack(19, getUserInfo(null));//订单创建失败
			    	    }
				    }
			    } catch (JSONException e) {
					e.printStackTrace();
					// A parse failure is reported with the same code as a failed order.
					mKysdAnySDKListener.onCallBack(19, getUserInfo(null));//订单应答无法解析
				}
			}
		});
	}
	
	/**
     *根据token结果生成用户信息，参数为null时返回空的用户信息
     * */
    public UserInfo getUserInfo(TokenResultData tokenResultData){
    	// Given null, this returns a UserInfo whose fields keep their defaults. Otherwise the
    	// token fields are copied and the ids come from the static state.
    	UserInfo userInfo=new UserInfo();
    	if(tokenResultData!=null){
    	   userInfo.accessToken=tokenResultData.getAccessToken();//用户accessToken
    	   userInfo.channelData=tokenResultData.getChannelData();//渠道数据
    	   userInfo.userLastServer=tokenResultData.getUserLastServer();//用户最后登入的服务器
    	   userInfo.userServers=tokenResultData.getUserServers();//用户服务器列表
    	   userInfo.userLastTime=tokenResultData.getUserLastTime();//用户最后登入的时间
    	   userInfo.channelld=mChannelId;
    	   userInfo.gameId=mAnySDKGameId;
    	   userInfo.serverId=mServerId;
    	}
    	return userInfo;
    }
	/**
	 * 用户登陆后上传手机相关数据
     */
    public void getUserPhoneInfo(){
    	// map is never reset here, so it must already have been created by an earlier request, or
    	// put throws NullPointerException. Its earlier entries are sent and signed together with
    	// these.
    	map.put("channelId", mChannelId);//分发渠道ID
    	map.put("gameId", mAnySDKGameId);//游戏ID
    	map.put("guid", uuid);//手机的唯一标识码
    	// Only entries present at this point are signed. The network, version and device entries
    	// added below are sent but not covered by the sign.
    	map.put("sign", getMD5SignData(map, "sign_key","YOUR_PHONE_INFO_SIGN_KEY"));//上面数据的签名
    	map.put("networkOperator", KysdAnySDKUtil.getKysdBase64(KysdAnySDKUtil.getSimType(mContext)));//网络运营商 base64
    	int netWorkType=KysdAnySDKUtil.getNetWorkType(mContext);
    	String nettypeString="3G";
    	// Codes 1 to 4 map to names, and any other value is sent as "3G".
    	if(netWorkType==1){
			 nettypeString="WAP"; 
		}else if(netWorkType==2){
			 nettypeString="2G"; 
		}else if(netWorkType==3){
			 nettypeString="3G"; 
		}else if(netWorkType==4){
			 nettypeString="WIFI"; 
		}
    	map.put("networkingWay",nettypeString);//网络联网方式：WAP,2G,3G,WIFI
    	map.put("gameVersion", mGameVersion);//游戏版本号
    	// The PhoneState is turned into JSON and then Base64-encoded with the util helper.
    	String deviceInformation=KysdAnySDKUtil.getKysdBase64(JSONHelper.toJSON(getAllPhoneState()));
    	map.put("deviceInformation",deviceInformation);//json格式手机详细信息 base64
    	map.put("extra1", "");
    	map.put("extra2","");
    	exeUri.asyncConnect(KYSD_ANYSDK_GET_USER_PHONEINFO, map, KysdAnySDKExeUri.HttpMethod.POST, new KysdAnySDKExeUri.KysdAnySDKHttpConnectionCallback() {
    		@Override
    		public void execute(String response) {
    		}
    	});
    }
   
	/*
	 * 生成MD5签名：临时加入签名key后将参数拼接成key=value&...并小写后取md5
	 */
	public static String getMD5SignData(Map<String, String> entry, String _key,String _value) {
		// The secret is put into the same map, so it sorts with the other keys. For example, {a=1,
		// b=2} with "key" gives "a=1&b=2&key=…". A null value appears as the text "null".
		entry.put(_key, _value);
		StringBuilder sb = new StringBuilder();
		for (String key : entry.keySet()) {
			sb.append(key + "=" + entry.get(key) + "&");
		}
		// This removes the trailing '&'. An empty map is impossible here, because the secret entry
		// was just added.
		sb.deleteCharAt(sb.length() - 1);
		// The whole string, values included, is lowercased before hashing, so values that differ
		// only in case give the same sign.
		String signData = MD5Helper.getMD5(sb.toString().toLowerCase()).trim();
		// The secret is removed again, so the caller's map is sent without it. A key that already
		// existed under that name is removed as well.
		entry.remove(_key);
		return signData;
	}
	
	/**
	 * 解析apk包下的KysdAnySDKConfig.xml文件
	 * */
	public static String parseSDKConfigXML(String _key){
		String str="";
    	try {
			  XmlPullParser xmlPullParser=Xml.newPullParser();
			  // This is the same parsing as in the application class, but it uses the static
			  // mContext, which must be set first.
			  InputStream inputStream=mContext.getAssets().open("KysdAnySDKConfig.xml");
			  xmlPullParser.setInput(inputStream, "utf-8");
			  int type=xmlPullParser.getEventType();  
			  while(type !=XmlPullParser.END_DOCUMENT){
				  String name=xmlPullParser.getName();
				  switch(type){
				  case XmlPullParser.START_TAG:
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
}

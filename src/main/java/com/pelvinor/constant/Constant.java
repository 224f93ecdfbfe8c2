package com.pelvinor.constant;

/**
 * 全局变量：运行中获得的令牌、推送与聊天账号等
 */
public class Constant {

	/** 接口访问令牌（get_token 获得） */
	public static String mAcessToken = "";
	/** 登录用户令牌 */
	public static String mUToken = "";
	/** 本机虚拟推送 id */
	public static String mCid = "";
	/** 个推 ClientID */
	public static String cid = "";
	/** 计算校验 key 的前缀 */
	public static String token = "YOUR_TOKEN";
	/** 百川聊天账号与密码 */
	public static String BaiChuanID = "";
	public static String BaiChuanPswd = "";
	/** 个推参数（读自 manifest） */
	public static String appid = "";
	public static String appsecret = "";
	public static String appkey = "";
	/** 注册时提交的设备标识 */
	public static String MacAddress = "";
}

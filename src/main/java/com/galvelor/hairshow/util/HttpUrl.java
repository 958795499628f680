/*
 * Holds request URL pieces as public static strings that callers concatenate. The common prefixes
 * and public_nine end in "?" and take a query fragment, after which "&"-led parts such as appKey
 * and the appcookie pieces follow. Fragments ending in "=" still need their value, such as a page
 * number, id or city, appended last. Entries starting with "http" are complete URLs and take no
 * prefix. No field is final, so any caller can reassign them.
 */
package com.galvelor.hairshow.util;

public class HttpUrl {

	// 请求所有链接中共同存在的部分
	public static String common = "http://app.api.service-a.example/hairstyle/index.php?";
	/**
	 * common2 and common3 share one host and differ only in the script they call.
	 */
	public static String common2 = "http://app.api.fx.service-b.example/faxing/json.php?";
	public static String common3 = "http://app.api.fx.service-b.example/faxing/json_user.php?";

	// appKey

	public static String appKey = "&appKey=YOUR_APP_KEY";

	// 请求启动画面数据链接

	public static String loadpic = "a=hair&b=hairShowStartPic";

	// 请求我要看发型数据链接

	public static String seehair = "a=hairNew&b=hairFaxingListHot&os=android&limit=20&page=";
	/**
	 * Same query as seehair plus jingxuan=1; both end in page=, so the page number goes last.
	 */
	public static String seehair22 = "a=hairNew&b=hairFaxingListHot&os=android&jingxuan=1&limit=20&page=";

	// 请求我要看发型分类数据链接

	public static String seehairclassification = "a=hairNew&b=hairFaxingListHot&os=android&limit=10&cid=";

	// 请求我要看发型分类数据链接2

	public static String seehairclassification2 = "a=hairNew&b=hairFaxingListHot&os=android&limit=20&cid=";

	// 搜索

	public static String search = "a=hairNew&b=hairFaxingSearch&os=android&limit=10&search_key=";

	// 男士发型

	public static String nanhair = "a=hairNew&b=hairFaxingListHot&os=android&limit=10&man=1&page=";

	// 点击发型后的发型详情名称

	public static String hairinfo = "a=hair&b=hairFaxingEntryDetail&faxingEid=";

	public static String pengdetail = "a=hair&b=hairFaxingDynamicDetail&faxingEid=";

	// 删除对应筛选一键分享内容

	public static String deleteshare = "a=hair&b=hairUserDeleteFaxing&faxingEid=";

	// 删除对应的评论内容

	public static String deletepl = "a=hairNew&b=hairShowDiscussDelete&faxingEid=";

	// 收藏一键发型

	public static String postcollect = "a=hair&b=hairShowCollectionPut";

	// 取消收藏

	public static String deletecollect = "a=hair&b=hairShowCollectionDelete";

	// 获得收藏夹列表

	public static String getcollect = "a=hair&b=hairShowCollectionGet&limit=20&page=";

	// 添加话题到数据库

	public static String addhuati = "a=hair&b=hairShowGetTopic";

	// "话题"模块数据链接
	public static String gethuati = "a=hair&b=hairShowGetTopicDetail&limit=10&page=";

	// 话题搜索

	public static String huati = "a=hair&b=hairShowGetTopicDetailSearch&limit=10&topic=";

	// 朋友圈

	public static String peng1 = "a=hairNew&b=hairUserGetDynamic&jingxuan=1&limit=10&page=";// 推荐

	/**
	 * peng1 and peng2 differ only by jingxuan=1; peng3 has no page parameter and ends in area=, so
	 * an area value is appended instead.
	 */
	public static String peng2 = "a=hairNew&b=hairUserGetDynamic&limit=10&page=";// 最新

	public static String peng3 = "a=hairNew&b=hairUserGetDynamic&limit=10&area=";// 附近

	/**
	 * Already contains its host, so it is used without common.
	 */
	public static String dafen = "http://app.api.service-a.example/hairstyle/index.php?a=hair&b=hairUserFaXingIntegralAction&faxingEid=";

	public static String peng_loading = "http://app.api.service-b.example/hairstyle/index.php?a=hair&b=hairFaxingThumbUpload";

	// 个人中心图片链接(包括收藏图片和智能美型一键分享的图片数据)
	public static String personal2 = "a=hair&b=hairFaxingGetAllByUser&userId=";
	/**
	 * personal and personal2 both end in userId= but use different a and b values, so they are not
	 * interchangeable.
	 */
	public static String personal = "a=hairNew&b=hairFaxingGetAllByUsers&userId=";

	// 获取舆论id

	public static String pengeids = "a=hair&b=hairUserGetFaxingDetail";

	// 朋友圈评论请求链接

	public static String requstpl = "a=hair&b=hairShowDiscussPut&match=z&faxingEid=";

	// 详情页的评论

	public static String requstpl2 = "a=hair&b=hairShowDiscussPut&faxingEid=";

	/**
	 * pl is exactly the same string as requstpl, and pinlun the same as requstpl2.
	 */
	public static String pl = "a=hair&b=hairShowDiscussPut&match=z&faxingEid=";// 提交评论

	public static String getpl = "a=hair&b=hairShowDiscussGet&match=z&faxingEid=";// 获取评论

	// 获取系统推送过来的私信
	public static String xiaoxi2 = "a=hair&b=hairFaxingGetUserMsg&limit=10&page=";

	public static String xiaoxi = "a=hairNew&b=hairFaxingGetUserMsg&limit=10&page=";

	// 详情页的评论

	public static String pinlun = "a=hair&b=hairShowDiscussPut&faxingEid=";

	/**
	 * getpinlun has limit=10 and no match, while getpl carries match=z and no limit.
	 */
	public static String getpinlun = "a=hair&b=hairShowDiscussGet&limit=10&faxingEid=";// 获取评论

	public static String getrate = "a=hair&b=hairUserGetIntegralInfo&faxingEid=";// 获取舆论打分情况

	// 排行榜
	public static String rank_zuo = "a=hair&b=hairFaxingTopIndexFace&city=";
	public static String rank_zuodetail2 = "a=hair&b=hairFaxingTopDetail&city=";
	public static String rank_ren = "a=hair&b=hairPersonTopIndexFace&city=";
	public static String rank_rendetail2 = "a=hair&b=hairPersonTopDetail&city=";

	/**
	 * These two take a top value instead of a city and cap results at 25.
	 */
	public static String rank_zuodetail = "a=hairNew&b=hairFaxingNewTopDetail&limit=25&top=";
	public static String rank_rendetail = "a=hairNew&b=hairPersonNewTopDetail&limit=25&top=";

	// 专题
	public static String zhuanti = "a=zhuanti&limit=10&page=";

	// 发型券

	public static String tuangou = "http://app.api.service-a.example/hairstyle/index.php?a=zuimei&b=find_businesses_by_region&limit=15&format=json&city=";
	/**
	 * Unlike tuangou, which is a complete URL asking for format=json, this fragment needs a
	 * prefix.
	 */
	public static String tuangoucity = "a=zuimei&b=get_tuangou_citys";// 发型券城市

	// 上传头像

	public static String uploadingavatar = "http://app.api.service-a.example/hairstyle/index.php?a=hair&b=hairUserUploadAvatar";

	// 上传资料

	public static String uploadingmessage = "http://app.api.service-a.example/hairstyle/index.php?a=hair&b=hairUserInfoUpdate";

	// 上传营业执照

	public static String uploadinglicense = "http://app.api.service-a.example/hairstyle/index.php?a=hair&b=hairBarberImgUpload";

	// 注册

	public static String register = "http://app.api.service-a.example/hairstyle/index.php?a=hair&b=hairUserRegistOtherEmail";

	// 登录

	public static String loading = "http://app.api.service-a.example/hairstyle/index.php?a=hair&b=hairUserLoginOtherEmail";

	// 其他方式登录

	public static String loading2 = "http://app.api.service-a.example/hairstyle/index.php?a=hair&b=hairUserLoginOtherMethod";

	// 忘记密码

	public static String forget = "http://app.api.service-a.example/hairstyle/index.php?a=hair&b=hairUserForgetPwd";

	// 修改密码

	public static String modify = "a=hair&b=hairUserChangePwd";

	// appcookie

	public static String appcookie1 = "&appCookie=channel_";

	/**
	 * appcookie1 opens the appCookie parameter and the later pieces continue its value; each ends
	 * in an underscore so its value goes right after it, and the leading spaces separate the
	 * labelled values once all six are joined in order.
	 */
	public static String appcookie2 = " version_";

	public static String appcookie3 = " dtoken_";

	public static String appcookie4 = "  oid_";

	/**
	 * Several labelled values are fixed inside this piece; only the value after noid_ is left to
	 * the caller.
	 */
	public static String appcookie5 = " package_com.aslibra.faxing2 appname_hairshow platform_android appid_YOUR_APP_ID noid_";

	public static String appcookie6 = " ios_6.1 userID_";

	// 9折最美

	public static String public_nine = "http://app.api.service-a.example/gm/index.php?";

	/**
	 * These fragments start with api= and go after public_nine, not after the common prefixes,
	 * which expect a and b.
	 */
	public static String bradcasting = "api=GM_get_spzt_nine_api&id=9";
	public static String classification = "api=GM_get_cate_nine_api&limit=20&cid=";
	public static String remen = "api=GM_get_cate_nine_hot_api";
	public static String classifitychao = "api=GM_get_cate_nine_good_api&cid=0";
	public static String classity = "api=GM_get_goumei_cat_api";
	public static String classityxiao = "api=GM_get_other_cat_detail_api&cid=";
	public static String search3 = "api=GM_get_search_detail_api&q=";

	// 下面是团购接口

	public static String city = "api=GM_get_cities_with_deals";
	/**
	 * tuan_shou, tuan_detail and tuan_regions end in city= and take a city value; city and
	 * tuan_cate need nothing appended.
	 */
	public static String tuan_shou = "api=GM_get_tuangou_index&city=";
	public static String tuan_detail = "api=GM_get_find_deals&city=";
	public static String tuan_cate = "api=GM_get_categories_with_deals";
	public static String tuan_regions = "api=GM_get_regions_with_deals&city=";

	// 9折最美公用
	// 商家详情页面

	public static String bussinessdetail = "http://cloud.service-c.example/goto/item.php?";

	/**
	 * These "&"-led parts follow bussinessdetail; app_oid also fixes app_id and ends in app_oid=
	 * for its value.
	 */
	public static String app_oid = "&app_id=YOUR_APP_ID&app_oid=";

	public static String app_version = "&app_version=";

	public static String app_channel = "&app_channel=";

	/**
	 * last and last2 differ only in the target value.
	 */
	public static String last = "&sche=fenjiujiu&target=present";

	public static String last2 = "&sche=fenjiujiu&target=push";

	/**
	 * Sends the parameter as app_key, whereas appKey sends appKey.
	 */
	public static String appkey = "&app_key=YOUR_APP_KEY";

	public static String adBPath = "http://zhekou.service-c.example/jkjby/view/partner/api/show.php";

}

package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/** Account routes on /hairstyle/index.php, the shop on /gm/index.php and the goods item page. */
class AccountShopRoutes {
	static void register(HairServer s) {
		Store st = s.store;

		// register: e-mail and password MD5, answers the new uid
		s.route("a=hair&b=hairUserRegistOtherEmail", r -> {
			for (Store.User u : st.users.values())
				if (u.email.equals(r.p("email")))
					return HairServer.fail("该邮箱已被注册");
			Store.User u = new Store.User();
			u.uid = st.newUid();
			u.email = r.p("email");
			u.password = r.p("password");
			u.name = u.avatar = u.area = u.tel = u.qq = u.barberId = "";
			u.sex = u.barber = "0";
			u.platform = Store.platform(r);
			st.users.put(u.uid, u);
			return HairServer.ok("注册成功").put("data", u.uid);
		});

		// loading: e-mail log-in, answers the profile
		s.route("a=hair&b=hairUserLoginOtherEmail", r -> {
			for (Store.User u : st.users.values())
				if (u.email.equals(r.p("email")) && u.password.equals(r.p("password")))
					return HairServer.ok("登录成功").put("data", st.userInfo(u.uid));
			return HairServer.fail("邮箱或密码错误");
		});

		// modify: change the signed-in user's password
		s.route("a=hair&b=hairUserChangePwd", r -> {
			Store.User u = st.user(r.uid());
			if (u == null)
				return HairServer.fail("请先登录");
			if (!u.password.equals(r.p("oldpwd")))
				return HairServer.fail("原密码错误");
			u.password = r.p("newpwd");
			return HairServer.ok("修改成功");
		});

		// uploadingavatar: multipart file
		s.route("a=hair&b=hairUserUploadAvatar", r -> {
			Store.User u = st.user(r.uid());
			if (u == null || !r.files.containsKey("file"))
				return HairServer.fail("上传失败");
			u.avatar = st.upload(r.files.get("file"));
			return HairServer.ok("上传成功").put("data", new JSONObject().put("hair_avatar", u.avatar));
		});

		// uploadingmessage: any of the profile fields
		s.route("a=hair&b=hairUserInfoUpdate", r -> {
			Store.User u = st.user(r.uid());
			if (u == null)
				return HairServer.fail("请先登录");
			if (r.has("hair_user_name"))
				u.name = r.p("hair_user_name");
			if (r.has("hair_sex"))
				u.sex = r.p("hair_sex");
			if (r.has("hair_area"))
				u.area = r.p("hair_area");
			if (r.has("hair_tel"))
				u.tel = r.p("hair_tel");
			if (r.has("hair_qq"))
				u.qq = r.p("hair_qq");
			return HairServer.ok("修改成功");
		});

		// uploadinglicense: licence picture and barbershop data make the user a barber
		s.route("a=hair&b=hairBarberImgUpload", r -> {
			Store.User u = st.user(r.uid());
			if (u == null)
				return HairServer.fail("请先登录");
			u.barber = "1";
			u.barberId = "B" + u.uid;
			for (String key : new String[] { "shopname", "address", "tell", "province", "valid" })
				u.shop.put(key, r.p(key));
			if (r.files.containsKey("file"))
				u.shop.put("licence", st.upload(r.files.get("file")));
			return HairServer.ok("提交成功");
		});

		// classity: the category tree
		s.route("api=GM_get_goumei_cat_api", r -> {
			JSONArray data = new JSONArray();
			for (int i = 0; i < st.goodsCats.length(); i++) {
				JSONObject c = st.goodsCats.getJSONObject(i);
				JSONArray h2 = new JSONArray();
				for (Object k : Store.list(c, "children")) {
					JSONObject child = (JSONObject) k;
					h2.put(new JSONObject().put("title", child.getString("title")).put("cid", child.getString("cid"))
							.put("pic", Store.img(child.getString("pic"))));
				}
				data.put(new JSONObject().put("h1", new JSONObject().put("title", c.getString("title")).put("cid", c.getString("cid")))
						.put("h2", h2));
			}
			return new JSONObject().put("msg", "1").put("data", data);
		});

		// classityxiao and classification: goods of an h2 cid, or of all children of an h1 cid
		HairServer.Route byCid = r -> {
			List<String> cids = new ArrayList<>();
			cids.add(r.p("cid"));
			for (int i = 0; i < st.goodsCats.length(); i++)
				if (st.goodsCats.getJSONObject(i).getString("cid").equals(r.p("cid")))
					for (Object k : Store.list(st.goodsCats.getJSONObject(i), "children"))
						cids.add(((JSONObject) k).getString("cid"));
			return goods(st, r, g -> cids.contains(g.cid));
		};
		s.route("api=GM_get_other_cat_detail_api", byCid);
		s.route("api=GM_get_cate_nine_api", byCid);
		// classifitychao and remen
		s.route("api=GM_get_cate_nine_good_api", r -> goods(st, r, g -> g.good));
		s.route("api=GM_get_cate_nine_hot_api", r -> goods(st, r, g -> g.hot));
		// search3: keyword search
		s.route("api=GM_get_search_detail_api", r -> goods(st, r, g -> g.title.contains(r.p("q"))));

		// bradcasting: the banner
		s.route("api=GM_get_spzt_nine_api", r -> {
			JSONArray data = new JSONArray();
			for (JSONObject b : st.banner)
				data.put(new JSONObject().put("iphoneimg", Store.img(b.getString("iphoneimg")))
						.put("iphonezimg", Store.img(b.getString("iphonezimg"))).put("title", b.getString("title"))
						.put("link", b.getString("link")));
			return new JSONObject().put("msg", "1").put("data", new JSONObject().put("data", data));
		});

		// bussinessdetail: the item page
		s.route("/goto/item.php", r -> {
			for (Store.Goods g : st.goods)
				if (g.num_iid.equals(r.p("id")))
					return HairServer.html(g.title, "<h1>" + g.title + "</h1><img src=\"" + Store.img(g.pic) + "\" width=\"100%\">"
							+ "<p>¥" + g.now_price + " <del>¥" + g.origin_price + "</del> " + g.discount + "折</p>");
			return HairServer.html("商品不存在", "<p>商品不存在</p>");
		});
	}

	/** The goods that pass, as data.list: paged when limit is given, else the first 40. */
	static JSONObject goods(Store st, HairServer.Request r, Predicate<Store.Goods> filter) throws Exception {
		List<Store.Goods> found = new ArrayList<>();
		for (Store.Goods g : st.goods)
			if (filter.test(g))
				found.add(g);
		found = r.has("limit") ? HairServer.page(found, r.page(), r.limit(20)) : HairServer.page(found, 1, 40);
		JSONArray list = new JSONArray();
		for (Store.Goods g : found)
			list.put(new JSONObject().put("num_iid", g.num_iid).put("title", g.title).put("pic_url", Store.img(g.pic))
					.put("now_price", g.now_price).put("origin_price", g.origin_price).put("discount", g.discount));
		return new JSONObject().put("msg", "1").put("data", new JSONObject().put("list", list));
	}
}

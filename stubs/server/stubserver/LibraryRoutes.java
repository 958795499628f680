package stubserver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** App start (splash, push token, ad gate), the hairstyle library, favourites, comments, subjects. */
class LibraryRoutes {
	static final String APK = "http://zhekou.service-c.example/jkjby/partner/app.apk";
	static final String ZHUANTI_SHOW = "http://app.api.service-a.example/hairstyle/index.php?a=zhuanti_show&id=";

	static void register(HairServer s) {
		Store st = s.store;

		// loadpic: the splash picture
		s.route("a=hair&b=hairShowStartPic", r -> new JSONObject().put("msg", "1").put("info", "")
				.put("data", new JSONObject().put("url", Store.img(st.splash))));

		// push-token sink (TabHostActivity's literal URL): one device row per oid
		s.route("/apns/api/dtoken_recv.php", r -> {
			JSONObject device = null;
			for (JSONObject d : st.devices)
				if (d.getString("oid").equals(r.p("app_oid")))
					device = d;
			if (device == null)
				st.devices.add(device = new JSONObject().put("oid", r.p("app_oid")));
			device.put("dtoken", r.p("app_dtoken")).put("version", r.p("app_version")).put("channel", r.p("app_channel"))
					.put("os", r.p("app_os"));
			return new JSONObject().put("msg", "1");
		});

		// adBPath: the stored ad entries as they are, img made absolute
		s.route("/jkjby/view/partner/api/show.php", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject ad : st.ads)
				list.put(new JSONObject(ad.toString()).put("img", Store.img(ad.getString("img"))));
			return new JSONObject().put("list", list);
		});

		// the ad entry's url: a page naming the advertised app, linking its package
		s.route("/jkjby/partner/app.html", r -> {
			for (JSONObject ad : st.ads)
				if (ad.getString("url").endsWith(r.path))
					return HairServer.html(ad.getString("advertisement"), "<h1>" + ad.getString("advertisement") + "</h1><p><a href=\""
							+ APK + "\">下载安装 " + ad.getString("advertisement") + "</a></p>");
			return null;
		});
		s.route("/jkjby/partner/app.apk", r -> Files.readAllBytes(new File(st.dir, "partner.apk").toPath()));

		// seehair, seehair22, seehairclassification, seehairclassification2 (nanhair): hot first
		s.route("a=hairNew&b=hairFaxingListHot", r -> {
			String cid = r.p("man").equals("1") ? "16" : r.p("cid");
			List<Store.Hair> list = new ArrayList<>();
			for (Store.Hair h : st.hairs)
				if ((!r.p("jingxuan").equals("1") || h.jingxuan) && !cid.equals("null")
						&& (cid.equals("") || h.tags.containsAll(Arrays.asList(cid.split("_")))))
					list.add(h);
			if (list.isEmpty())
				return new JSONObject().put("msg", "-1").put("info", "暂无发型");
			list.sort(Comparator.comparingInt((Store.Hair h) -> -h.hot).thenComparingLong(h -> -h.mtime));
			JSONArray data = new JSONArray();
			for (Store.Hair h : HairServer.page(list, r.page(), r.limit(10)))
				data.put(new JSONObject().put("eid", h.eid).put("title", h.title).put("xiaotu", Store.img(h.pic))
						.put("mTime", String.valueOf(h.mtime)));
			return new JSONObject().put("msg", "1").put("data", data);
		});

		// hairinfo: the steps of an entry
		s.route("a=hair&b=hairFaxingEntryDetail", r -> {
			Store.Hair h = st.hair(r.p("faxingEid"));
			JSONArray data = new JSONArray();
			for (String[] step : h == null ? new ArrayList<String[]>() : h.steps)
				data.put(new JSONObject().put("yuantu", Store.img(step[0])).put("old_thumb", Store.img(step[0])).put("detail", step[1]));
			return new JSONObject().put("msg", h == null ? "0" : "1").put("data", data);
		});

		// postcollect: eids and matches joined with #
		s.route("a=hair&b=hairShowCollectionPut", r -> {
			if (r.uid().equals(""))
				return HairServer.fail("请先登录");
			String[] eids = any(r, "faxingEid", "eid").split("#"), match = r.p("match").split("#");
			for (int i = 0; i < eids.length; i++)
				if (!eids[i].equals(""))
					st.collect(r.uid(), eids[i], i < match.length ? match[i] : "z");
			return HairServer.ok("收藏成功");
		});

		// deletecollect
		s.route("a=hair&b=hairShowCollectionDelete", r -> {
			if (r.uid().equals(""))
				return HairServer.fail("请先登录");
			String eid = any(r, "faxingEid", "eid");
			st.favs.removeIf(f -> f.uid.equals(r.uid()) && f.eid.equals(eid));
			return HairServer.ok("删除成功");
		});

		// getcollect: my favourites, newest first
		s.route("a=hair&b=hairShowCollectionGet", r -> {
			List<Store.Hair> list = new ArrayList<>();
			for (int i = st.favs.size() - 1; i >= 0; i--)
				if (st.favs.get(i).uid.equals(r.uid()) && st.hair(st.favs.get(i).eid) != null)
					list.add(st.hair(st.favs.get(i).eid));
			if (list.isEmpty() && r.page() == 1)
				return new JSONObject().put("msg", "-1").put("info", "暂无收藏");
			JSONArray data = new JSONArray();
			for (Store.Hair h : HairServer.page(list, r.page(), r.limit(10)))
				data.put(new JSONObject().put("eid", h.eid).put("title", h.title).put("thumb", Store.img(h.pic)));
			return new JSONObject().put("msg", "1").put("data", data);
		});

		// getpl, getpinlun: the thread of an eid, oldest first
		s.route("a=hair&b=hairShowDiscussGet", r -> {
			List<Store.Comment> thread = st.thread(r.p("faxingEid"));
			if (thread.isEmpty())
				return new JSONObject().put("msg", "-1").put("info", "暂无评论");
			JSONArray data = new JSONArray();
			for (Store.Comment c : HairServer.page(thread, r.page(), r.limit(10)))
				data.put(new JSONObject().put("listid", String.valueOf(c.listid)).put("discuss_eid", c.eid)
						.put("discuss_content", c.content).put("discuss_time", String.valueOf(c.time)).put("userInfo", st.userInfo(c.uid)));
			return new JSONObject().put("msg", "1").put("data", data);
		});

		// pl, requstpl, pinlun, requstpl2: a comment, or a reply to the comment listid
		s.route("a=hair&b=hairShowDiscussPut", r -> {
			String content = any(r, "content", "discuss_content", "comment"), replyTo = any(r, "listid", "discuss_listid");
			if (r.uid().equals("") || content.trim().equals(""))
				return HairServer.fail(r.uid().equals("") ? "请先登录" : "评论内容不能为空");
			st.comment(r.p("faxingEid"), r.p("match"), r.uid(), content, replyTo.equals("") ? null : replyTo, st.now());
			return HairServer.ok("评论成功");
		});

		// zhuanti: the subjects in stored order (newest first)
		s.route("a=zhuanti", r -> {
			JSONArray data = new JSONArray();
			for (Store.Subject z : HairServer.page(st.subjects, r.page(), r.limit(10)))
				data.put(new JSONObject().put("listid", z.listid).put("title", z.title).put("categroy", z.categroy)
						.put("addtime", z.addtime).put("image", Store.img(z.image)).put("detail_url", ZHUANTI_SHOW + z.listid)
						.put("detail_des", z.des));
			return new JSONObject().put("msg", "1").put("data", data);
		});

		// a subject's detail_url (WeChat shares append &weixin=1)
		s.route("a=zhuanti_show", r -> {
			for (Store.Subject z : st.subjects)
				if (z.listid.equals(r.p("id")))
					return HairServer.html(z.title, z.body);
			return null;
		});
	}

	/** The first of these fields that is not empty. */
	static String any(HairServer.Request r, String... keys) {
		for (String key : keys)
			if (!r.p(key).equals(""))
				return r.p(key);
		return "";
	}
}

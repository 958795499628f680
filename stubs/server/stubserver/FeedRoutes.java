package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Store.Board;
import stubserver.Store.Message;
import stubserver.Store.Post;
import stubserver.Store.Rating;
import stubserver.Store.Topic;
import stubserver.Store.User;

/** Friend circle: feeds, post detail, rating, raters, delete, upload, topics, personal page, messages, rankings. */
class FeedRoutes {
	static void register(HairServer s) {
		Store st = s.store;

		// peng1 (jingxuan=1), peng2, peng3 (area)
		s.route("a=hairNew&b=hairUserGetDynamic", r -> {
			boolean featured = r.p("jingxuan").equals("1");
			JSONArray data = new JSONArray();
			for (Post p : HairServer.page(posts(st, p -> (!featured || p.featured) && inCity(st, p, r.p("area"))), r.page(), r.limit(10))) {
				JSONObject topics = new JSONObject();
				for (int i = 0; i < p.topics.size(); i++)
					topics.put(String.valueOf(i), p.topics.get(i));
				User u = st.user(p.uid);
				String pic = Store.img(p.pic);
				data.put(new JSONObject().put("eid", p.eid).put("uid", p.uid).put("username", u.name).put("avatar", Store.img(u.avatar))
						.put("title", p.title).put("mTime", "" + p.mtime).put("integralTotal", "" + st.integralTotal(p.eid))
						.put("platform", p.platform).put("thumb_200c", pic).put("thumb_300c", pic).put("thumb_300y", pic).put("thumb_800y", pic)
						.put("integralDetail", st.integralDetail(p.eid))
						.put("hair_topic", topics.length() == 0 ? new JSONObject().put("msg", "0") : new JSONObject().put("msg", "1").put("data", topics)));
			}
			return new JSONObject().put("msg", "1").put("data", data);
		});

		// pengdetail
		s.route("a=hair&b=hairFaxingDynamicDetail", r -> {
			Post p = st.post(r.p("faxingEid"));
			if (p == null)
				return HairServer.fail("该作品已删除");
			return new JSONObject().put("msg", "1").put("data", work(st, p).put("thumb", Store.img(p.pic)).put("xiaotu", Store.img(p.pic)));
		});

		// dafen: a repeat answers "ok", which the client ignores
		s.route("a=hair&b=hairUserFaXingIntegralAction", r -> {
			String uid = r.uid(), eid = r.p("faxingEid");
			int integral = r.i("integral", 0);
			if (st.user(uid) == null || st.post(eid) == null || integral < 1 || integral > 5)
				return HairServer.fail("打分失败");
			if (!st.rate(eid, uid, integral, st.now()))
				return HairServer.ok("ok");
			return HairServer.ok("success").put("data", new JSONObject().put("integralTotal", "" + st.integralTotal(eid)));
		});

		// getrate
		s.route("a=hair&b=hairUserGetIntegralInfo", r -> {
			List<Rating> all = newest(st.ratings(r.p("faxingEid")), x -> x.time);
			if (all.isEmpty())
				return new JSONObject().put("msg", "-1");
			JSONArray data = new JSONArray();
			for (Rating x : HairServer.page(all, r.page(), r.limit(10))) {
				JSONObject u = st.userInfo(x.uid);
				data.put(new JSONObject().put("hair_uid", x.uid).put("hair_user_name", u.get("hair_user_name"))
						.put("hair_avatar", u.get("hair_avatar")).put("integral", "" + x.integral).put("time", "" + x.time));
			}
			return new JSONObject().put("msg", "1").put("data", data);
		});

		// deleteshare: the owner only; everything keyed by the eid goes with it
		s.route("a=hair&b=hairUserDeleteFaxing", r -> {
			String eid = r.p("faxingEid");
			Post p = st.post(eid);
			if (p == null || !p.uid.equals(r.uid()))
				return HairServer.fail("只能删除自己的作品");
			st.posts.remove(p);
			st.ratings.removeIf(x -> x.eid.equals(eid));
			st.comments.removeIf(x -> x.eid.equals(eid));
			st.favs.removeIf(x -> x.eid.equals(eid));
			st.messages.removeIf(x -> x.eid.equals(eid));
			return HairServer.ok("删除成功");
		});

		// peng_loading: multipart file, title, hair_topic ("a#b#c")
		s.route("a=hair&b=hairFaxingThumbUpload", r -> {
			byte[] file = r.files.get("file");
			if (st.user(r.uid()) == null || file == null)
				return HairServer.fail("上传失败");
			Post p = new Post();
			p.eid = st.newEid();
			p.uid = r.uid();
			p.title = r.p("title");
			p.pic = st.upload(file);
			p.platform = Store.platform(r);
			p.mtime = st.now();
			for (String t : r.p("hair_topic").split("#"))
				if (!t.isEmpty() && p.topics.size() < 3)
					p.topics.add(st.topic(t).title);
			st.posts.add(p);
			return HairServer.ok("上传成功").put("data", new JSONObject().put("eid", p.eid));
		});

		// addhuati: most used first
		s.route("a=hair&b=hairShowGetTopic", r -> {
			List<Topic> list = new ArrayList<>(st.topics);
			list.sort(Comparator.comparingInt((Topic t) -> -posts(st, p -> p.topics.contains(t.title)).size()));
			JSONArray data = new JSONArray();
			for (Topic t : list)
				data.put(new JSONObject().put("listid", t.listid).put("title", t.title));
			return new JSONObject().put("msg", "1").put("data", data);
		});

		// gethuati: topics by latest post, each with its three newest
		s.route("a=hair&b=hairShowGetTopicDetail", r -> {
			Map<String, JSONArray> topics = new LinkedHashMap<>();
			for (Post p : posts(st, p -> true))
				for (String t : p.topics) {
					JSONArray detail = topics.computeIfAbsent(t, k -> new JSONArray());
					if (detail.length() < 3)
						detail.put(work(st, p));
				}
			JSONArray data = new JSONArray();
			for (String t : HairServer.page(new ArrayList<>(topics.keySet()), r.page(), r.limit(10)))
				data.put(new JSONObject().put("hair_topic", t).put("detail", topics.get(t)));
			return new JSONObject().put("msg", "1").put("data", data);
		});

		// Chaoliushe's community address: the topics with their post counts, or one topic's posts
		s.route("/YOUR_COMMUNITY_ID", r -> {
			StringBuilder html = new StringBuilder();
			if (r.has("topic")) {
				html.append("<h1>#").append(r.p("topic")).append("#</h1><p><a href=\"YOUR_COMMUNITY_ID\">潮流社</a></p>");
				for (Post p : posts(st, p -> p.topics.contains(r.p("topic"))))
					html.append("<p><img src=\"").append(Store.img(p.pic)).append("\" width=\"100\"> ").append(p.title).append("</p>");
			} else {
				html.append("<h1>潮流社</h1>");
				for (Topic t : st.topics)
					html.append("<p><a href=\"YOUR_COMMUNITY_ID?topic=").append(java.net.URLEncoder.encode(t.title, "UTF-8")).append("\">#").append(t.title)
							.append("#</a> ").append(posts(st, p -> p.topics.contains(t.title)).size()).append("篇</p>");
			}
			return HairServer.html("潮流社", html.toString());
		});

		// huati
		s.route("a=hair&b=hairShowGetTopicDetailSearch", r -> {
			JSONArray data = new JSONArray();
			for (Post p : HairServer.page(posts(st, p -> p.topics.contains(r.p("topic"))), r.page(), r.limit(10)))
				data.put(work(st, p));
			return new JSONObject().put("msg", "1").put("data", data);
		});

		// personal: 10 posts a page, grouped by month
		s.route("a=hairNew&b=hairFaxingGetAllByUsers", r -> {
			String uid = r.p("userId");
			User u = st.user(uid);
			List<Post> mine = posts(st, p -> p.uid.equals(uid));
			int sum = 0;
			for (Post p : mine)
				sum += st.integralTotal(p.eid);
			JSONObject info = st.userInfo(uid).put("sumIntegral", "" + sum).put("hair_barber_id", u == null ? "" : u.barberId);
			info.remove("hair_uid");
			if (u == null)
				return new JSONObject().put("msg", "-1").put("userinfo", info);
			SimpleDateFormat month = new SimpleDateFormat("yyyy/MM");
			JSONArray data = new JSONArray();
			JSONObject group = null;
			for (Post p : HairServer.page(mine, r.page(), 10)) {
				String key = month.format(new Date(p.mtime * 1000));
				if (group == null || !group.getString("keyTime").equals(key))
					data.put(group = new JSONObject().put("keyTime", key).put("value", new JSONArray()));
				group.getJSONArray("value").put(new JSONObject().put("hair_id", p.eid).put("hair_title", p.title).put("hair_thumb", Store.img(p.pic))
						.put("old_thumb", Store.img(p.pic)).put("hair_mTime", "" + p.mtime).put("hair_hot_all", "" + st.integralTotal(p.eid)));
			}
			return new JSONObject().put("msg", "1").put("userinfo", info).put("data", data);
		});

		// xiaoxi, xiaoxi2: messages to me
		HairServer.Route messages = r -> {
			List<Message> all = newest(st.messages.stream().filter(m -> m.to.equals(r.uid())).collect(Collectors.toList()), m -> m.time);
			if (all.isEmpty())
				return new JSONObject().put("msg", "-1");
			JSONArray data = new JSONArray();
			for (Message m : HairServer.page(all, r.page(), r.limit(10)))
				data.put(new JSONObject().put("action", m.action).put("integral", "" + m.integral).put("mTime", "" + m.time)
						.put("faxingEid", m.eid).put("userInfo", st.userInfo(m.from)));
			return new JSONObject().put("msg", "1").put("data", data);
		};
		s.route("a=hairNew&b=hairFaxingGetUserMsg", messages);
		s.route("a=hair&b=hairFaxingGetUserMsg", messages);

		// rank_zuo, rank_ren
		s.route("a=hair&b=hairFaxingTopIndexFace", boards(st, "zuo"));
		s.route("a=hair&b=hairPersonTopIndexFace", boards(st, "ren"));

		// rank_zuodetail: the board's posts by integralTotal
		s.route("a=hairNew&b=hairFaxingNewTopDetail", r -> {
			List<Post> list = ranked(st, r, "zuo");
			if (list == null)
				return HairServer.fail("没有这个榜单");
			list.sort(Comparator.comparingInt((Post p) -> -st.integralTotal(p.eid)));
			JSONArray data = new JSONArray();
			for (Post p : HairServer.page(list, 1, r.limit(25)))
				data.put(work(st, p));
			return new JSONObject().put("msg", "1").put("data", data);
		});

		// rank_rendetail: owners of the board's posts by the ratings those got, top 30
		s.route("a=hairNew&b=hairPersonNewTopDetail", r -> {
			List<Post> list = ranked(st, r, "ren");
			if (list == null)
				return HairServer.fail("没有这个榜单");
			Map<String, int[]> scores = new LinkedHashMap<>(); // uid -> {all_score, all_faxings}
			for (Post p : list) {
				int[] score = scores.computeIfAbsent(p.uid, k -> new int[2]);
				score[0] += st.integralTotal(p.eid);
				score[1]++;
			}
			List<String> uids = new ArrayList<>(scores.keySet());
			uids.sort(Comparator.comparingInt(uid -> -scores.get(uid)[0]));
			JSONArray data = new JSONArray();
			for (String uid : HairServer.page(uids, 1, 30)) {
				JSONObject info = st.userInfo(uid);
				data.put(new JSONObject().put("hair_uid", uid).put("hair_avatar", info.get("hair_avatar"))
						.put("all_score", "" + scores.get(uid)[0]).put("all_faxings", "" + scores.get(uid)[1]).put("userInfo", info));
			}
			return new JSONObject().put("msg", "1").put("data", data);
		});
	}

	/** Newest first; of equal times the one added later comes first. */
	static <T> List<T> newest(List<T> list, ToLongFunction<T> time) {
		List<T> copy = new ArrayList<>(list);
		Collections.reverse(copy);
		copy.sort(Comparator.comparingLong(time).reversed());
		return copy;
	}

	/** The posts kept by the filter, newest first. */
	static List<Post> posts(Store st, Predicate<Post> keep) {
		return newest(st.posts.stream().filter(keep).collect(Collectors.toList()), p -> p.mtime);
	}

	/** Whether a token of the owner's hair_area starts with the city (a trailing 市 dropped); "" matches all. */
	static boolean inCity(Store st, Post p, String city) {
		String c = city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
		for (String token : st.user(p.uid).area.split(" "))
			if (token.startsWith(c))
				return true;
		return false;
	}

	/** A post as the detail, topic and ranking replies show it; the userInfo platform is the post's. */
	static JSONObject work(Store st, Post p) throws Exception {
		String pic = Store.img(p.pic);
		return new JSONObject().put("hair_id", p.eid).put("hair_uid", p.uid).put("hair_title", p.title).put("mTime", "" + p.mtime)
				.put("platform", p.platform).put("hair_thumb", pic).put("hair_300y", pic).put("old_thumb", pic)
				.put("integralTotal", "" + st.integralTotal(p.eid)).put("integralDetail", st.integralDetail(p.eid))
				.put("userInfo", st.userInfo(p.uid).put("hair_platform", p.platform));
	}

	/** The board list of one kind: zuo (works) or ren (people). */
	static HairServer.Route boards(Store st, String kind) {
		return r -> {
			JSONArray data = new JSONArray();
			for (Board b : st.boards)
				if (b.kind.equals(kind))
					data.put(new JSONObject().put("key", b.key).put("title", b.title).put("pic", Store.img(b.pic)));
			return new JSONObject().put("msg", "1").put("data", data);
		};
	}

	/** The posts of board `top` within its window of days (0 = all time) and the city; null for no such board. */
	static List<Post> ranked(Store st, HairServer.Request r, String kind) {
		for (Board b : st.boards)
			if (b.kind.equals(kind) && b.key.equals(r.p("top")))
				return posts(st, p -> (b.days == 0 || p.mtime >= st.now() - b.days * 86400L) && inCity(st, p, r.p("city")));
		return null;
	}
}

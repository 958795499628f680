package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in server's state, in memory, seeded from seed.json. Library hairstyles and users'
 * posts share one eid sequence, so comments, ratings and favourites are keyed by eid alone.
 * Times are epoch seconds; seed times are given as seconds before the start ("ago").
 */
public class Store {
	/** Where every picture URL points; the proxy brings it back to this server. */
	public static final String IMG = "http://app.api.service-a.example/img/";

	public static class User {
		public String uid, email, password, name, avatar, sex, area, tel, qq, barber, barberId, platform;
		public Map<String, String> shop = new HashMap<>();
	}

	public static class Hair {
		public String eid, title, pic;
		public long mtime;
		public int hot;
		public boolean jingxuan;
		public List<String> tags = new ArrayList<>(); // category cids 10-16 and attribute ids 1-9
		public List<String[]> steps = new ArrayList<>(); // {picture, detail}
	}

	public static class Post {
		public String eid, uid, title, pic, platform;
		public long mtime;
		public boolean featured;
		public List<String> topics = new ArrayList<>();
	}

	public static class Rating {
		public String eid, uid;
		public int integral;
		public long time;
	}

	public static class Comment {
		public String eid, match, uid, content, replyTo;
		public int listid;
		public long time;
	}

	public static class Fav {
		public String uid, eid, match;
		public long time;
	}

	public static class Message {
		public String to, from, action, eid;
		public int integral;
		public long time;
	}

	public static class Topic {
		public String listid, title;
	}

	public static class Board {
		public String kind, key, title, pic; // kind zuo (works) or ren (people)
		public int days; // window of the board, 0 for all time
	}

	public static class Subject {
		public String listid, title, categroy, addtime, image, des, body;
	}

	public static class Goods {
		public String num_iid, title, pic, now_price, origin_price, discount, cid;
		public boolean good, hot;
	}

	public final long start = System.currentTimeMillis() / 1000;
	public final File dir;
	public String splash;
	public final List<JSONObject> ads = new ArrayList<>();
	public final List<JSONObject> banner = new ArrayList<>();
	public final Map<String, User> users = new LinkedHashMap<>();
	public final List<Hair> hairs = new ArrayList<>();
	public final List<Post> posts = new ArrayList<>();
	public final List<Rating> ratings = new ArrayList<>();
	public final List<Comment> comments = new ArrayList<>();
	public final List<Fav> favs = new ArrayList<>();
	public final List<Message> messages = new ArrayList<>();
	public final List<Topic> topics = new ArrayList<>();
	public final List<Board> boards = new ArrayList<>();
	public final List<Subject> subjects = new ArrayList<>();
	public final JSONArray goodsCats; // [{cid, title, children: [{cid, title, pic}]}]
	public final List<Goods> goods = new ArrayList<>();
	public final Map<String, byte[]> uploads = new HashMap<>();
	public final List<JSONObject> devices = new ArrayList<>();
	private int nextEid = 1000, nextUid = 100, nextTopic = 100;

	public Store(File dir) throws Exception {
		this.dir = dir;
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8));
		splash = seed.getString("splash");
		for (Object o : list(seed, "ads"))
			ads.add((JSONObject) o);
		for (Object o : list(seed, "banner"))
			banner.add((JSONObject) o);
		for (Object o : list(seed, "users")) {
			JSONObject j = (JSONObject) o;
			User u = new User();
			u.uid = j.getString("uid");
			u.email = j.getString("email");
			u.password = j.getString("password");
			u.name = j.getString("name");
			u.avatar = j.getString("avatar");
			u.sex = j.getString("sex");
			u.area = j.getString("area");
			u.tel = j.optString("tel");
			u.qq = j.optString("qq");
			u.barber = j.optString("barber", "0");
			u.barberId = j.optString("barber_id");
			u.platform = j.optString("platform", "Android");
			users.put(u.uid, u);
		}
		for (Object o : list(seed, "hairstyles")) {
			JSONObject j = (JSONObject) o;
			Hair h = new Hair();
			h.eid = j.getString("eid");
			h.title = j.getString("title");
			h.pic = j.getString("pic");
			h.mtime = start - j.getLong("ago");
			h.hot = j.getInt("hot");
			h.jingxuan = j.optBoolean("jingxuan");
			for (Object t : list(j, "tags"))
				h.tags.add(t.toString());
			for (Object s : list(j, "steps")) {
				JSONArray step = (JSONArray) s;
				h.steps.add(new String[] { step.getString(0), step.getString(1) });
			}
			hairs.add(h);
		}
		for (Object o : list(seed, "topics")) {
			JSONObject j = (JSONObject) o;
			topic(j.getString("title"));
		}
		for (Object o : list(seed, "posts")) {
			JSONObject j = (JSONObject) o;
			Post p = new Post();
			p.eid = j.getString("eid");
			p.uid = j.getString("uid");
			p.title = j.getString("title");
			p.pic = j.getString("pic");
			p.platform = j.optString("platform", "Android");
			p.mtime = start - j.getLong("ago");
			p.featured = j.optBoolean("featured");
			for (Object t : list(j, "topics"))
				p.topics.add(topic(t.toString()).title);
			posts.add(p);
		}
		for (Object o : list(seed, "ratings")) {
			JSONObject j = (JSONObject) o;
			rate(j.getString("eid"), j.getString("uid"), j.getInt("integral"), start - j.getLong("ago"));
		}
		for (Object o : list(seed, "comments")) {
			JSONObject j = (JSONObject) o;
			comment(j.getString("eid"), j.optString("match"), j.getString("uid"), j.getString("content"),
					j.has("reply_to") ? j.getString("reply_to") : null, start - j.getLong("ago"));
		}
		for (Object o : list(seed, "favourites")) {
			JSONObject j = (JSONObject) o;
			collect(j.getString("uid"), j.getString("eid"), j.optString("match", "z"));
		}
		for (Object o : list(seed, "boards")) {
			JSONObject j = (JSONObject) o;
			Board b = new Board();
			b.kind = j.getString("kind");
			b.key = j.getString("key");
			b.title = j.getString("title");
			b.pic = j.getString("pic");
			b.days = j.optInt("days");
			boards.add(b);
		}
		for (Object o : list(seed, "subjects")) {
			JSONObject j = (JSONObject) o;
			Subject s = new Subject();
			s.listid = j.getString("listid");
			s.title = j.getString("title");
			s.categroy = j.getString("categroy");
			s.addtime = j.getString("addtime");
			s.image = j.getString("image");
			s.des = j.getString("detail_des");
			s.body = j.getString("body");
			subjects.add(s);
		}
		goodsCats = seed.getJSONArray("goods_cats");
		for (Object o : list(seed, "goods")) {
			JSONObject j = (JSONObject) o;
			Goods g = new Goods();
			g.num_iid = j.getString("num_iid");
			g.title = j.getString("title");
			g.pic = j.getString("pic");
			g.now_price = j.getString("now_price");
			g.origin_price = j.getString("origin_price");
			g.discount = j.getString("discount");
			g.cid = j.getString("cid");
			g.good = j.optBoolean("good");
			g.hot = j.optBoolean("hot");
			goods.add(g);
		}
		for (Hair h : hairs)
			nextEid = Math.max(nextEid, Integer.parseInt(h.eid) + 1);
		for (Post p : posts)
			nextEid = Math.max(nextEid, Integer.parseInt(p.eid) + 1);
		for (User u : users.values())
			nextUid = Math.max(nextUid, Integer.parseInt(u.uid) + 1);
	}

	/** The objects of an array (Android's org.json has no iterator). */
	public static List<Object> list(JSONObject seed, String key) throws Exception {
		List<Object> list = new ArrayList<>();
		JSONArray array = seed.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++)
			list.add(array.get(i));
		return list;
	}

	public long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** The absolute URL of a picture: a seed file name, or an uploaded one. */
	public static String img(String name) {
		return name.equals("") || name.startsWith("http") ? name : IMG + name;
	}

	/** The bytes of /img/{name}; goods pictures also answer with "_200x200.jpg" appended. */
	public byte[] picture(String name) throws Exception {
		name = name.replace("_200x200.jpg", "");
		if (uploads.containsKey(name))
			return uploads.get(name);
		File file = new File(new File(dir, "img"), name);
		return file.isFile() && !name.contains("..") ? Files.readAllBytes(file.toPath()) : null;
	}

	/** Keeps uploaded bytes and returns their URL. */
	public String upload(byte[] bytes) {
		String name = "up" + (uploads.size() + 1) + ".png";
		uploads.put(name, bytes);
		return img(name);
	}

	/** The platform an appCookie names, as posts and profiles show it. */
	public static String platform(HairServer.Request r) {
		return r.cookie("platform").equals("android") ? "Android" : r.cookie("platform");
	}

	public String newEid() {
		return String.valueOf(nextEid++);
	}

	public String newUid() {
		return String.valueOf(nextUid++);
	}

	public User user(String uid) {
		return users.get(uid);
	}

	public Hair hair(String eid) {
		for (Hair h : hairs)
			if (h.eid.equals(eid))
				return h;
		return null;
	}

	public Post post(String eid) {
		for (Post p : posts)
			if (p.eid.equals(eid))
				return p;
		return null;
	}

	/** The topic with this title, made when new. */
	public Topic topic(String title) {
		for (Topic t : topics)
			if (t.title.equals(title))
				return t;
		Topic t = new Topic();
		t.listid = String.valueOf(nextTopic++);
		t.title = title;
		topics.add(t);
		return t;
	}

	public List<Rating> ratings(String eid) {
		List<Rating> list = new ArrayList<>();
		for (Rating r : ratings)
			if (r.eid.equals(eid))
				list.add(r);
		return list;
	}

	public int integralTotal(String eid) {
		int total = 0;
		for (Rating r : ratings(eid))
			total += r.integral;
		return total;
	}

	/** The last six raters, oldest first: [{uid, hair_avatar, integral}]. */
	public JSONArray integralDetail(String eid) throws Exception {
		List<Rating> list = ratings(eid);
		JSONArray array = new JSONArray();
		for (Rating r : list.subList(Math.max(0, list.size() - 6), list.size()))
			array.put(new JSONObject().put("uid", r.uid).put("hair_avatar", img(user(r.uid).avatar))
					.put("integral", String.valueOf(r.integral)));
		return array;
	}

	/** The profile keys that every userInfo object carries. */
	public JSONObject userInfo(String uid) throws Exception {
		User u = user(uid);
		JSONObject j = new JSONObject().put("hair_uid", uid);
		j.put("hair_user_name", u == null ? "" : u.name).put("hair_avatar", u == null ? "" : img(u.avatar))
				.put("hair_barber", u == null ? "0" : u.barber).put("hair_sex", u == null ? "0" : u.sex)
				.put("hair_qq", u == null ? "" : u.qq).put("hair_tel", u == null ? "" : u.tel)
				.put("hair_area", u == null ? "" : u.area).put("hair_platform", u == null ? "" : u.platform);
		return j;
	}

	/** One rating per user and post; false when this user has rated it already. */
	public boolean rate(String eid, String uid, int integral, long time) {
		for (Rating r : ratings(eid))
			if (r.uid.equals(uid))
				return false;
		Rating r = new Rating();
		r.eid = eid;
		r.uid = uid;
		r.integral = integral;
		r.time = time;
		ratings.add(r);
		Post p = post(eid);
		if (p != null && !p.uid.equals(uid))
			message(p.uid, uid, "integral", eid, integral, time);
		return true;
	}

	/** Adds a comment (listid = its place in the eid's thread) and the messages it causes. */
	public Comment comment(String eid, String match, String uid, String content, String replyTo, long time) {
		Comment c = new Comment();
		c.eid = eid;
		c.match = match;
		c.uid = uid;
		c.content = content;
		c.replyTo = replyTo;
		c.time = time;
		c.listid = thread(eid).size();
		comments.add(c);
		Post p = post(eid);
		if (p != null && !p.uid.equals(uid))
			message(p.uid, uid, "discuss", eid, 0, time);
		if (replyTo != null)
			for (Comment to : thread(eid))
				if (String.valueOf(to.listid).equals(replyTo) && !to.uid.equals(uid))
					message(to.uid, uid, "repley", eid, 0, time);
		return c;
	}

	/** The comments on an eid, oldest first. */
	public List<Comment> thread(String eid) {
		List<Comment> list = new ArrayList<>();
		for (Comment c : comments)
			if (c.eid.equals(eid))
				list.add(c);
		return list;
	}

	private void message(String to, String from, String action, String eid, int integral, long time) {
		Message m = new Message();
		m.to = to;
		m.from = from;
		m.action = action;
		m.eid = eid;
		m.integral = integral;
		m.time = time;
		messages.add(m);
	}

	/** Idempotent. */
	public void collect(String uid, String eid, String match) {
		for (Fav f : favs)
			if (f.uid.equals(uid) && f.eid.equals(eid))
				return;
		Fav f = new Fav();
		f.uid = uid;
		f.eid = eid;
		f.match = match;
		f.time = now();
		favs.add(f);
	}
}

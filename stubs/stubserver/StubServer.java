/*
 * Stand-in for the app's server, which can't be had: a small HTTP server on 127.0.0.1, written from
 * the app's own calls (../shared/SERVER.md), used by the tests and by the start command. It keeps its
 * data in veri.json and its state (favourites, watch later, watched, views, comments, registrations)
 * in memory, and computes every answer from the request and that data.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StubServer {

    /** Address keys of the link settings; each answers at /k<key>. */
    private static final String[] ADRESLER = {"4", "5", "6", "8", "13", "17", "55", "57", "60", "61", "62", "63",
            "64", "65", "66", "72", "73", "75", "77", "78", "79", "80", "81", "82", "83", "84", "85", "86"};
    /** The host-page tags in the order Quality tests them (the last one present picks the regex key). */
    private static final String[][] HOST_ETIKET = {{"VODLOCKER", "42"}, {"SHARED2", "41"}, {"ALLMY", "43"},
            {"VIDSPOT", "44"}, {"ISHARED", "45"}, {"FILEHOOT", "46"}, {"VSHARE", "47"}};
    private static final String MAIL_COOKIE = "video_key";
    private static final int YENI_SAYISI = 16;
    private static final int SAYFA_BOYU = 5;
    /** The app's builds this server hands out for the update (VersiyonUpdateIntentService). */
    private static final String[] APKLER = {"DiziTAB.apk"};

    private final HttpServer server;
    private final ExecutorService executor;
    private final String base;
    private final JSONObject veri;
    /** The MAIL host: its own port, see mailDinle. */
    private final ServerSocket mailSoket;
    private final String mailBase;

    /** Episodes and films by ID: both carry sources, views and comments. */
    private final Map<String, Icerik> icerikler = new LinkedHashMap<>();
    private final Map<String, JSONObject> diziler = new LinkedHashMap<>();
    private final Map<String, JSONObject> sezonlar = new HashMap<>();
    private final Map<String, JSONObject> kategoriler = new LinkedHashMap<>();
    private final Map<String, JSONObject> siteler = new LinkedHashMap<>();

    private final Map<String, Set<String>> favoriler = new HashMap<>();
    private final Map<String, Set<String>> dahaSonraIzle = new HashMap<>();
    private final Map<String, Set<String>> izlenenler = new HashMap<>();
    private final Map<String, Integer> izlenme = new HashMap<>();
    private final List<Yorum> yorumlar = new ArrayList<>();
    private final List<Map<String, String>> kayitlar = new ArrayList<>();

    /** An episode (dizi != null) or a film (site != null). */
    private static class Icerik {
        String id, baslik, tarih;
        JSONObject dizi, site, film, kaynaklar;
        String sezonId;
        int sezonNo, bolumNo;
    }

    private static class Yorum {
        int id;
        String bolum, yazar, tarih, metin;
    }

    private StubServer(int port) throws Exception {
        InputStream in = StubServer.class.getResourceAsStream("veri.json");
        veri = new JSONObject(new String(oku(in), StandardCharsets.UTF_8));
        yukle();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::isle);
        server.start();
        mailSoket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        mailBase = "http://127.0.0.1:" + mailSoket.getLocalPort();
        Thread t = new Thread(this::mailDinle, "stubserver-mail");
        t.setDaemon(true);
        t.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("stub server could not start on port " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        try {
            mailSoket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    // ---------------------------------------------------------------- accessors for tests

    public synchronized Set<String> favoriler(String email) {
        return new LinkedHashSet<>(kume(favoriler, email));
    }

    public synchronized Set<String> dahaSonraIzle(String email) {
        return new LinkedHashSet<>(kume(dahaSonraIzle, email));
    }

    public synchronized Set<String> izlenenler(String email) {
        return new LinkedHashSet<>(kume(izlenenler, email));
    }

    public synchronized int izlenme(String bolumId) {
        Integer v = izlenme.get(bolumId);
        return v == null ? 0 : v;
    }

    public synchronized List<String> yorumlar(String bolumId) {
        List<String> l = new ArrayList<>();
        for (Yorum y : yorumlar) if (y.bolum.equals(bolumId)) l.add(y.metin);
        return l;
    }

    public synchronized List<String> kayitlar() {
        List<String> l = new ArrayList<>();
        for (Map<String, String> k : kayitlar) l.add(k.get("regId"));
        return l;
    }

    // ---------------------------------------------------------------- data

    private void yukle() throws Exception {
        JSONArray k = veri.getJSONArray("kategoriler");
        for (int i = 0; i < k.length(); i++) kategoriler.put(k.getJSONObject(i).getString("term_id"), k.getJSONObject(i));
        JSONArray d = veri.getJSONArray("diziler");
        for (int i = 0; i < d.length(); i++) {
            JSONObject dizi = d.getJSONObject(i);
            diziler.put(dizi.getString("ID"), dizi);
            JSONArray sz = dizi.optJSONArray("sezonlar");
            if (sz == null) {
                bolumleriYukle(dizi, null, 0, dizi.getJSONArray("bolumler"));
            } else {
                for (int s = 0; s < sz.length(); s++) {
                    JSONObject sezon = sz.getJSONObject(s);
                    sezon.put("dizi", dizi.getString("ID"));
                    sezonlar.put(sezon.getString("ID"), sezon);
                    bolumleriYukle(dizi, sezon.getString("ID"), s + 1, sezon.getJSONArray("bolumler"));
                }
            }
        }
        JSONArray st = veri.getJSONArray("siteler");
        for (int i = 0; i < st.length(); i++) siteler.put(st.getJSONObject(i).getString("ID"), st.getJSONObject(i));
        JSONArray f = veri.getJSONArray("filmler");
        for (int i = 0; i < f.length(); i++) {
            JSONObject film = f.getJSONObject(i);
            Icerik c = new Icerik();
            c.id = film.getString("ID");
            c.baslik = film.getString("post_title");
            c.tarih = film.getString("tarih");
            c.film = film;
            c.site = siteler.get(film.getString("site"));
            c.kaynaklar = film.getJSONObject("kaynaklar");
            icerikler.put(c.id, c);
            izlenme.put(c.id, Integer.parseInt(film.getString("views")));
        }
        JSONArray y = veri.getJSONArray("yorumlar");
        for (int i = 0; i < y.length(); i++) {
            JSONObject o = y.getJSONObject(i);
            yorumEkle(o.getString("bolum"), o.getString("yazar"), o.getString("tarih"), o.getString("metin"));
        }
    }

    /** An episode without "kaynaklar" in the data gets one VK source named after its ID. */
    private void bolumleriYukle(JSONObject dizi, String sezonId, int sezonNo, JSONArray bolumler) throws Exception {
        for (int b = 0; b < bolumler.length(); b++) {
            JSONObject o = bolumler.getJSONObject(b);
            Icerik c = new Icerik();
            c.id = o.getString("ID");
            c.dizi = dizi;
            c.sezonId = sezonId;
            c.sezonNo = sezonNo;
            c.bolumNo = b + 1;
            c.tarih = o.getString("tarih");
            c.baslik = dizi.getString("post_title") + (sezonNo > 0 ? " " + sezonNo + ". Sezon " : " ") + (b + 1) + ". Bölüm";
            c.kaynaklar = o.has("kaynaklar") ? o.getJSONObject("kaynaklar") : new JSONObject().put("VK", "b" + c.id);
            icerikler.put(c.id, c);
            izlenme.put(c.id, Integer.parseInt(o.getString("views")));
        }
    }

    private Yorum yorumEkle(String bolum, String yazar, String tarih, String metin) {
        Yorum y = new Yorum();
        y.id = yorumlar.size() + 1;
        y.bolum = bolum;
        y.yazar = yazar;
        y.tarih = tarih;
        y.metin = metin;
        yorumlar.add(y);
        return y;
    }

    private static Set<String> kume(Map<String, Set<String>> m, String email) {
        Set<String> s = m.get(email == null ? "" : email);
        if (s == null) {
            s = new LinkedHashSet<>();
            m.put(email == null ? "" : email, s);
        }
        return s;
    }

    private String resim(String isim) {
        return base + "/resim/" + isim + ".png";
    }

    private String yeniTerm(Icerik c) throws Exception {
        return c.dizi == null ? "338" : kategoriler.get(c.dizi.getString("kat")).getString("yeni");
    }

    private int yorumSayisi(String id) {
        int n = 0;
        for (Yorum y : yorumlar) if (y.bolum.equals(id)) n++;
        return n;
    }

    private static String bir(boolean b) {
        return b ? "1" : "0";
    }

    private List<Icerik> bolumler(String diziId) {
        List<Icerik> l = new ArrayList<>();
        for (Icerik c : icerikler.values()) if (c.dizi != null && c.dizi.optString("ID").equals(diziId)) l.add(c);
        return l;
    }

    private static boolean turIcerir(JSONObject o, String tur) {
        JSONArray t = o.optJSONArray("turler");
        for (int i = 0; t != null && i < t.length(); i++) if (t.optString(i).equals(tur)) return true;
        return false;
    }

    private String turIsimleri(JSONObject o) throws Exception {
        StringBuilder sb = new StringBuilder();
        JSONArray tl = veri.getJSONArray("turler");
        for (int i = 0; i < tl.length(); i++)
            if (turIcerir(o, tl.getJSONObject(i).getString("cat_id")))
                sb.append(sb.length() > 0 ? ", " : "").append(tl.getJSONObject(i).getString("cat_name"));
        return sb.toString();
    }

    // ---------------------------------------------------------------- sources

    /** The branch sync/Quality takes for a source name, tested in its order. */
    static String tur(String isim) {
        if (isim.contains("VK")) return "vk";
        if (isim.contains("MAIL")) return "mail";
        String host = null;
        for (String[] h : HOST_ETIKET) if (isim.contains(h[0])) host = h[1];
        if (host != null) return "host" + host;
        if (isim.contains("YTUBE")) return "ytube";
        if (isim.contains("MYVIDEO")) return "myvideo";
        if (isim.contains("CLOUDY") || isim.contains("RAJ") || isim.contains("HUT")) return "cloudy";
        if (isim.contains("DAILY")) return "daily";
        if (isim.contains("VETEROK")) return "veterok";
        if (isim.contains("BROWSER")) return "browser";
        if (isim.contains("DGN") || isim.contains("PCL")) return "dgn";
        return "api";
    }

    private String kaynakLinki(Icerik c, int sira, String isim) throws Exception {
        String l = base + "/kaynak/" + c.id + "/" + sira;
        String t = tur(isim);
        if (t.equals("mail")) return mailBase + l.substring(base.length()) + "/embed/v.html";
        if (t.equals("ytube")) return l + "?v=https://youtu.be/" + c.kaynaklar.getString(isim);
        return l;
    }

    private JSONObject kaynaklar(Icerik c, String sadece) throws Exception {
        JSONObject o = new JSONObject();
        int sira = 0;
        for (Iterator<String> it = c.kaynaklar.keys(); it.hasNext(); sira++) {
            String isim = it.next();
            String link = kaynakLinki(c, sira, isim);
            if (sadece == null || sadece.equals(link)) o.put(isim, link);
        }
        JSONArray a = new JSONArray();
        if (o.length() > 0) a.put(o);
        return new JSONObject().put("video-isim", a);
    }

    /** Finds {content, source name} for a link /kaynak/<id>/<index>..., or null. */
    private Object[] kaynakBul(String link) {
        if (link != null && link.startsWith(mailBase + "/")) link = base + link.substring(mailBase.length());
        if (link == null || !link.startsWith(base + "/kaynak/")) return null;
        String[] p = link.substring((base + "/kaynak/").length()).split("[/?]");
        Icerik c = icerikler.get(p[0]);
        if (c == null || p.length < 2) return null;
        int sira = 0;
        for (Iterator<String> it = c.kaynaklar.keys(); it.hasNext(); sira++) {
            String isim = it.next();
            if (String.valueOf(sira).equals(p[1])) return new Object[]{c, isim};
        }
        return null;
    }

    private String medya(String ad, String etiket) {
        return base + "/medya/" + ad + "-" + etiket + ".mp4";
    }

    private String cerez(String ad) {
        return Integer.toHexString((ad + base).hashCode());
    }

    /** The page at a source link, in the form sync/Quality reads for that source's kind. */
    private Cevap kaynakSayfasi(Icerik c, String isim, String yol) throws Exception {
        String ad = c.kaynaklar.getString(isim);
        String t = tur(isim);
        StringBuilder s = new StringBuilder("<html><head><title>" + c.baslik + "</title></head><body>\n");
        if (t.equals("vk")) {
            s.append("<video controls>\n");
            for (String q : new String[]{"720", "480", "360"})
                s.append("<source src=\"").append(medya(ad, q)).append("\" type=\"video/mp4\">\n");
            s.append("</video>\n");
        } else if (t.equals("mail")) {
            if (yol.endsWith(".json")) {
                JSONArray v = new JSONArray();
                for (String q : new String[]{"720p", "480p"})
                    v.put(new JSONObject().put("key", q).put("url", URLEncoder.encode(medya(ad, q), "UTF-8")));
                Cevap cv = json(new JSONObject().put("videos", v));
                cv.basliklar.put("Set-Cookie", MAIL_COOKIE + "=" + cerez(ad) + "; path=/");
                return cv;
            }
            s.append("<iframe src=\"").append(base).append(yol.replace("embed/", "").replace(".html", ".json")).append("\"></iframe>\n");
        } else if (t.startsWith("host")) {
            s.append(String.format(veri.getJSONObject("sayfalar").getString(t.substring(4)), medya(ad, "auto"))).append("\n");
        } else if (t.equals("myvideo")) {
            s.append("<script>var ayar = {\"file\": \"").append(medya(ad, "1080")).append("\", \"autostart\": false};</script>\n");
        } else if (t.equals("cloudy")) {
            s.append("<video><source src=\"").append(medya(ad, "auto")).append("\" type=\"video/mp4\"></video>\n");
        } else if (t.equals("daily") && isim.endsWith("2")) {
            s.append("<script>var config = {\"metadata\":{\"qualities\":{\"auto\":[{\"type\":\"video/mp4\",\"url\":\"")
                    .append(medya(ad, "auto")).append("\"}],\"720\":[{\"type\":\"video/mp4\",\"url\":\"").append(medya(ad, "720"))
                    .append("\"}],\"380\":[{\"type\":\"video/mp4\",\"url\":\"").append(medya(ad, "380"))
                    .append("\"}]},\"title\":\"").append(c.id).append("\"}};</script>\n");
        } else if (t.equals("daily")) {
            s.append("<script>var info = {\"stream_h264_hd1080_url\":null,\"stream_h264_hd_url\":\"").append(medya(ad, "720"))
                    .append("\",\"stream_h264_hq_url\":\"").append(medya(ad, "480")).append("\",\"stream_h264_ld_url\":\"")
                    .append(medya(ad, "240")).append("\",\"title\":\"").append(c.id).append("\"},   \nvar sonra = 1;</script>\n");
        } else if (t.equals("veterok")) {
            for (String q : new String[]{"720", "360"})
                s.append("<script>files[\"").append(q).append("\"]=\"").append(medya(ad, q)).append("\";</script>\n");
        } else {
            s.append("<video src=\"").append(medya(ad, "auto")).append("\" controls></video>\n");
        }
        return new Cevap(200, "text/html; charset=utf-8", s.append("</body></html>\n").toString());
    }

    /** Keys 4 and 65: the qualities of an API source named by its link. */
    private JSONObject api(Map<String, String> q) throws Exception {
        Object[] k = kaynakBul(q.get("iframe"));
        JSONArray a = new JSONArray();
        if (k != null && q.get("video-ismi") != null && q.get("video-ismi").equals(k[1])) {
            Icerik c = (Icerik) k[0];
            String isim = (String) k[1];
            String t = tur(isim);
            String ad = c.kaynaklar.getString(isim);
            if (t.equals("api")) a.put(new JSONObject().put("720p", medya(ad, "720")).put("480p", medya(ad, "480")));
            else if (t.equals("dgn")) a.put(new JSONObject().put("hd", base + "/dgn/" + ad + ".json"));
        }
        if (a.length() == 0) a.put("false");
        return new JSONObject().put("bolumler", a);
    }

    private JSONObject dgn(String ad) throws Exception {
        JSONArray v = new JSONArray();
        for (String q : new String[]{"720", "480"})
            v.put(new JSONObject().put("path", "/medya/" + ad + "-" + q + ".mp4").put("height", q)
                    .put("hosts", new JSONArray().put(base.substring("http://".length()))));
        return new JSONObject().put("variants", v);
    }

    /** The source (content, name) whose media name is the start of a media file name, or null. */
    private Object[] medyaSahibi(String dosya) throws Exception {
        Object[] en = null;
        int uzunluk = 0;
        for (Icerik c : icerikler.values())
            for (Iterator<String> it = c.kaynaklar.keys(); it.hasNext(); ) {
                String isim = it.next();
                String ad = c.kaynaklar.getString(isim);
                if (dosya.startsWith(ad + "-") && ad.length() > uzunluk) {
                    en = new Object[]{c, isim};
                    uzunluk = ad.length();
                }
            }
        return en;
    }

    // ---------------------------------------------------------------- answers

    private JSONObject yeniBolum(Icerik c, String email) throws Exception {
        return new JSONObject().put("ID", c.id).put("post_title", c.baslik).put("post_parent", c.dizi.getString("ID"))
                .put("post_date", c.tarih).put("term_id", yeniTerm(c)).put("resim_link", resim("dizi-" + c.dizi.getString("ID")))
                .put("dizi_isim", c.dizi.getString("post_title")).put("izlenme_durumu", bir(kume(izlenenler, email).contains(c.id)))
                .put("fav", bir(kume(favoriler, email).contains(c.dizi.getString("ID"))))
                .put("dsi", bir(kume(dahaSonraIzle, email).contains(c.id)))
                .put("comment_count", String.valueOf(yorumSayisi(c.id))).put("views", String.valueOf(izlenme.get(c.id)));
    }

    private JSONObject k83(String email) throws Exception {
        List<Icerik> l = new ArrayList<>();
        for (Icerik c : icerikler.values()) if (c.dizi != null) l.add(c);
        Collections.sort(l, (a, b) -> b.tarih.compareTo(a.tarih));
        JSONArray a = new JSONArray();
        for (int i = 0; i < l.size() && i < YENI_SAYISI; i++) a.put(yeniBolum(l.get(i), email));
        return new JSONObject().put("post", a);
    }

    private JSONObject k72() throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject k : kategoriler.values()) {
            int n = 0;
            for (JSONObject d : diziler.values()) if (d.getString("kat").equals(k.getString("term_id"))) n++;
            a.put(new JSONObject().put("resim_link", resim("kategori-" + k.getString("term_id"))).put("sayi", String.valueOf(n))
                    .put("renk", k.getString("renk")).put("term_id", k.getString("term_id")));
        }
        return new JSONObject().put("posts", a);
    }

    /**
     * Keys 75, 79 and 84: a category's series, a genre's series or films (338: every film); key 79
     * with an empty term: every series.
     */
    private JSONObject liste(String email, String term, boolean imdbSirali) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        Set<String> fav = kume(favoriler, email);
        for (JSONObject d : diziler.values())
            if (d.getString("kat").equals(term) || turIcerir(d, term) || imdbSirali && term.isEmpty())
                l.add(new JSONObject().put("ID", d.getString("ID")).put("post_title", d.getString("post_title"))
                        .put("post_content", d.getString("post_content")).put("resim_link", resim("dizi-" + d.getString("ID")))
                        .put("imdb", d.getString("imdb")).put("fav", bir(fav.contains(d.getString("ID")))));
        for (Icerik c : icerikler.values())
            if (c.film != null && (term.equals("338") || turIcerir(c.film, term)))
                l.add(new JSONObject().put("ID", c.id).put("post_title", c.baslik).put("post_content", c.film.getString("post_content"))
                        .put("resim_link", resim("film-" + c.id)).put("imdb", c.film.getString("imdb")).put("fav", "0"));
        if (imdbSirali)
            Collections.sort(l, (a, b) -> Double.compare(Double.parseDouble(b.optString("imdb")), Double.parseDouble(a.optString("imdb"))));
        return new JSONObject().put("posts", new JSONArray(l));
    }

    private JSONObject turlerCevap(String term) throws Exception {
        JSONArray a = new JSONArray();
        JSONArray tl = veri.getJSONArray("turler");
        for (int i = 0; i < tl.length(); i++) {
            JSONObject t = tl.getJSONObject(i);
            if (!t.getString("term").equals(term)) continue;
            int n = 0;
            for (JSONObject d : diziler.values()) if (turIcerir(d, t.getString("cat_id"))) n++;
            for (Icerik c : icerikler.values()) if (c.film != null && turIcerir(c.film, t.getString("cat_id"))) n++;
            a.put(new JSONObject().put("cat_id", t.getString("cat_id")).put("cat_count", String.valueOf(n)).put("cat_name", t.getString("cat_name")));
        }
        return new JSONObject().put("cat", a);
    }

    private JSONObject k77(String id, String email) throws Exception {
        JSONObject d = diziler.get(id);
        if (d == null) return new JSONObject().put("sezon-bilgi", new JSONArray());
        List<Icerik> bl = bolumler(id);
        Set<String> izl = kume(izlenenler, email);
        JSONArray sz = new JSONArray(), tmdb = new JSONArray(), oy = new JSONArray();
        JSONArray ds = d.optJSONArray("sezonlar");
        for (int s = 0; ds != null && s < ds.length(); s++) {
            String sid = ds.getJSONObject(s).getString("ID");
            int n = 0, w = 0;
            for (Icerik c : bl) if (sid.equals(c.sezonId)) { n++; if (izl.contains(c.id)) w++; }
            sz.put(new JSONObject().put("ID", sid).put("post_title", (s + 1) + ". Sezon").put("bolum_sayisi", String.valueOf(n))
                    .put("bolum_izlenme_sayisi", String.valueOf(w)));
            tmdb.put(new JSONObject().put("episode_count", String.valueOf(n)).put("season_number", String.valueOf(s + 1)));
        }
        if (ds == null) tmdb.put(new JSONObject().put("episode_count", String.valueOf(bl.size())).put("season_number", "1"));
        JSONArray o = d.getJSONArray("oyuncular");
        for (int i = 0; i < o.length(); i++) {
            JSONObject kisi = oyuncu(o.getJSONArray(i).getString(0));
            oy.put(new JSONObject().put("character", o.getJSONArray(i).getString(1)).put("id", kisi.getString("id"))
                    .put("name", kisi.getString("name")).put("profile_path", ""));
        }
        String tur = turIsimleri(d);
        JSONObject e = new JSONObject().put("durum", d.getString("durum")).put("ulke", kategoriler.get(d.getString("kat")).getString("ulke"))
                .put("kanal", d.getString("kanal")).put("bolum_sure", d.getString("sure"))
                .put("first_air_date", bl.isEmpty() ? "" : bl.get(0).tarih.substring(0, 10))
                .put("last_air_date", bl.isEmpty() ? "" : bl.get(bl.size() - 1).tarih.substring(0, 10))
                .put("number_of_episodes", String.valueOf(bl.size())).put("number_of_seasons", String.valueOf(ds == null ? 1 : ds.length()))
                .put("homepage", base + "/dizi/" + id).put("imdb_id", d.getString("imdb_id")).put("tmdb_id", d.getString("tmdb_id"))
                .put("post_content", d.getString("post_content")).put("imdb", d.getString("imdb"))
                .put("tur", tur.isEmpty() ? kategoriler.get(d.getString("kat")).getString("tur") : tur)
                .put("sezonlar", sz).put("oyuncular", oy).put("seasons_tmdb", tmdb);
        return new JSONObject().put("sezon-bilgi", new JSONArray().put(e));
    }

    private JSONObject oyuncu(String id) throws Exception {
        JSONArray a = veri.getJSONArray("oyuncular");
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getString("id").equals(id)) return a.getJSONObject(i);
        return null;
    }

    private JSONObject k82(String sp, String email) throws Exception {
        JSONArray a = new JSONArray();
        for (Icerik c : icerikler.values())
            if (c.dizi != null && (sp.equals(c.sezonId) || (c.sezonId == null && sp.equals(c.dizi.getString("ID")))))
                a.put(new JSONObject().put("ID", c.id).put("post_title", c.baslik).put("views", String.valueOf(izlenme.get(c.id)))
                        .put("post_date", c.tarih).put("total_comments", String.valueOf(yorumSayisi(c.id)))
                        .put("dsi", bir(kume(dahaSonraIzle, email).contains(c.id)))
                        .put("izlenme_durumu", bir(kume(izlenenler, email).contains(c.id))));
        return new JSONObject().put("bolumler", a);
    }

    /** Key 61: the episode of the series with that tmdb_id, season s, episode e (never {}). */
    private JSONObject k61(String tmdbId, String s, String e) throws Exception {
        Icerik bulunan = null;
        for (Icerik c : icerikler.values())
            if (c.dizi != null && c.dizi.getString("tmdb_id").equals(tmdbId) && String.valueOf(Math.max(c.sezonNo, 1)).equals(s)
                    && String.valueOf(c.bolumNo).equals(e)) bulunan = c;
        if (bulunan == null)
            return new JSONObject().put("name", "").put("air_date", "").put("id", "").put("still_path", "").put("overview", "")
                    .put("imdbVotes", "0").put("imdbRating", "").put("imdbBolumId", "");
        return new JSONObject().put("name", bulunan.baslik).put("air_date", bulunan.tarih.substring(0, 10)).put("id", bulunan.id)
                .put("still_path", "")
                .put("overview", bulunan.dizi.getString("post_title") + " dizisinin " + s + ". sezon " + e + ". bölümü.")
                .put("imdbVotes", String.valueOf(izlenme.get(bulunan.id))).put("imdbRating", bulunan.dizi.getString("imdb"))
                .put("imdbBolumId", "tt" + bulunan.id);
    }

    private Cevap k80(Map<String, String> f) throws Exception {
        String email = f.get("email");
        Set<String> fav = kume(favoriler, email);
        String code = f.get("code");
        if ("2".equals(code)) {
            JSONArray a = new JSONArray();
            for (String id : fav) {
                JSONObject d = diziler.get(id);
                a.put(new JSONObject().put("ID", id).put("post_title", d.getString("post_title"))
                        .put("tur", kategoriler.get(d.getString("kat")).getString("tur")).put("resim_link", resim("dizi-" + id)).put("fav", "1"));
            }
            return json(new JSONObject().put("posts", a));
        }
        String j = f.get("json_fav") == null ? "" : URLDecoder.decode(f.get("json_fav"), "UTF-8");
        List<String> ids = new ArrayList<>();
        if (j.trim().startsWith("{")) {
            for (Iterator<String> it = new JSONObject(j).keys(); it.hasNext(); ) ids.add(it.next());
        } else {
            for (JSONObject d : diziler.values()) if (d.getString("post_title").equals(j)) ids.add(d.getString("ID"));
        }
        boolean degisti = false;
        for (String id : ids) {
            if (!diziler.containsKey(id) || email == null || email.isEmpty()) continue;
            if ("1".equals(code)) degisti |= fav.add(id);
            else if ("3".equals(code)) degisti |= fav.remove(id);
        }
        return new Cevap(200, "text/plain; charset=utf-8", String.valueOf(degisti));
    }

    private Cevap k81(Map<String, String> f) throws Exception {
        Set<String> dsi = kume(dahaSonraIzle, f.get("email"));
        String code = f.get("code");
        if ("2".equals(code)) {
            JSONArray a = new JSONArray();
            for (String id : dsi) {
                Icerik c = icerikler.get(id);
                a.put(new JSONObject().put("ID", id).put("post_title", c.baslik).put("post_date", c.tarih)
                        .put("resim_link", resim(c.dizi != null ? "dizi-" + c.dizi.getString("ID") : "film-" + id))
                        .put("dizi_isim", c.dizi != null ? c.dizi.getString("post_title") : c.site.getString("post_title"))
                        .put("term_id", yeniTerm(c)).put("comment_count", String.valueOf(yorumSayisi(id)))
                        .put("views", String.valueOf(izlenme.get(id))));
            }
            return json(new JSONObject().put("posts", a));
        }
        String id = f.get("ID");
        boolean degisti = false;
        if (id != null && icerikler.containsKey(id) && f.get("email") != null && !f.get("email").isEmpty()) {
            if ("1".equals(code)) degisti = dsi.add(id);
            else if ("3".equals(code)) degisti = dsi.remove(id);
        }
        return new Cevap(200, "text/plain; charset=utf-8", String.valueOf(degisti));
    }

    private JSONObject yorumJson(Yorum y, boolean baslikli) throws Exception {
        JSONObject o = new JSONObject().put("comment_ID", String.valueOf(y.id)).put("comment_post_ID", y.bolum)
                .put("comment_author", y.yazar).put("comment_date", y.tarih).put("comment_content", y.metin)
                .put("user_id", String.valueOf(Math.abs(y.yazar.hashCode()) % 100000)).put("resim_link", resim("kullanici-" + y.yazar));
        if (baslikli) o.put("post_title", icerikler.containsKey(y.bolum) ? icerikler.get(y.bolum).baslik : "");
        return o;
    }

    private JSONObject k8(Map<String, String> f) throws Exception {
        String bolum = f.get("bolum_id") == null ? "" : f.get("bolum_id");
        JSONArray a = new JSONArray();
        if ("1".equals(f.get("code"))) {
            String email = f.get("email") == null ? "" : f.get("email");
            String metin = f.get("yorum") == null ? "" : f.get("yorum").trim();
            if (!metin.isEmpty() && !email.isEmpty() && icerikler.containsKey(bolum)) {
                String yazar = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
                a.put(yorumJson(yorumEkle(bolum, yazar, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), metin), false));
            }
        } else {
            for (Yorum y : yorumlar) if (y.bolum.equals(bolum)) a.put(yorumJson(y, false));
        }
        return new JSONObject().put("comment", a);
    }

    private JSONObject k87(String sayfa) throws Exception {
        int p = 1;
        try {
            p = Math.max(1, Integer.parseInt(sayfa.trim()));
        } catch (Exception e) {
            // page 1
        }
        List<Yorum> l = new ArrayList<>(yorumlar);
        Collections.sort(l, (a, b) -> b.tarih.equals(a.tarih) ? b.id - a.id : b.tarih.compareTo(a.tarih));
        JSONArray a = new JSONArray();
        for (int i = (p - 1) * SAYFA_BOYU; i < l.size() && i < p * SAYFA_BOYU; i++) a.put(yorumJson(l.get(i), true));
        return new JSONObject().put("comment", a);
    }

    private JSONObject k13() throws Exception {
        JSONArray t = veri.getJSONArray("takvim"), a = new JSONArray();
        for (int i = 0; i < t.length(); i++) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, t.getJSONObject(i).getInt("gun"));
            String bas = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
            c.add(Calendar.DAY_OF_MONTH, 1);
            String bit = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
            a.put(new JSONObject().put("$t", t.getJSONObject(i).getString("dizi")).put("startTime", bas).put("endTime", bit));
        }
        return new JSONObject().put("takvim", a);
    }

    private JSONObject k63(String siteId) throws Exception {
        JSONArray a = new JSONArray();
        for (Icerik c : icerikler.values())
            if (c.film != null && c.film.getString("site").equals(siteId))
                a.put(new JSONObject().put("ID", c.id).put("post_title", c.baslik).put("post_content", c.film.getString("post_content"))
                        .put("resim_link", resim("film-" + c.id)));
        return new JSONObject().put("posts", a);
    }

    private JSONObject k78(String id) throws Exception {
        JSONArray a = new JSONArray();
        Icerik c = icerikler.get(id);
        if (c != null && c.film != null)
            a.put(new JSONObject().put("tur", turIsimleri(c.film)).put("yil", c.film.getString("yil")).put("imdb", c.film.getString("imdb"))
                    .put("post_content", c.film.getString("post_content")));
        return new JSONObject().put("posts", a);
    }

    private JSONObject siteler() throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject s : siteler.values())
            a.put(new JSONObject().put("ID", s.getString("ID")).put("post_title", s.getString("post_title"))
                    .put("resim_link", resim("site-" + s.getString("ID"))).put("biography", s.getString("biography")).put("genel_id", "338"));
        return new JSONObject().put("siteler", a);
    }

    private JSONObject ayarlar() throws Exception {
        JSONObject o = new JSONObject();
        for (String k : ADRESLER) o.put(k, base + "/k" + k);
        o.put("87", base + "/k87?sayfa=");
        o.put("27", resim("kapak"));
        JSONObject d = veri.getJSONObject("ayarlar");
        for (Iterator<String> it = d.keys(); it.hasNext(); ) {
            String k = it.next();
            o.put(k, d.getString(k));
        }
        return o;
    }

    /** Key 86: the sources of a link of this server (a source link, or an episode/film page), else none. */
    private JSONObject k86(String link) throws Exception {
        Object[] k = kaynakBul(link);
        if (k != null) return kaynaklar((Icerik) k[0], link);
        for (String onek : new String[]{base + "/bolum/", base + "/film/"})
            if (link != null && link.startsWith(onek) && icerikler.containsKey(link.substring(onek.length())))
                return kaynaklar(icerikler.get(link.substring(onek.length())), null);
        return new JSONObject().put("video-isim", new JSONArray());
    }

    private JSONObject k85(String id, String isim) throws Exception {
        Icerik c = icerikler.get(id);
        JSONArray a = new JSONArray();
        if (c != null && isim != null && isim.contains("HQ") && c.kaynaklar.has(isim))
            a.put(new JSONObject().put("tr", base + "/altyazi/" + id + ".srt"));
        else a.put("false");
        return new JSONObject().put("altyazi", a);
    }

    private String srt(Icerik c) {
        return "1\n00:00:01,000 --> 00:00:04,000\n" + c.baslik + "\n\n"
                + "2\n00:00:05,000 --> 00:00:08,000\nTürkçe altyazı\n\n"
                + "3\n00:00:09,000 --> 00:00:12,000\nİyi seyirler\n";
    }

    // ---------------------------------------------------------------- HTTP

    private static class Cevap {
        int kod;
        String tip;
        byte[] govde;
        Map<String, String> basliklar = new LinkedHashMap<>();

        Cevap(int kod, String tip, byte[] govde) {
            this.kod = kod;
            this.tip = tip;
            this.govde = govde;
        }

        Cevap(int kod, String tip, String govde) {
            this(kod, tip, govde.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Cevap json(JSONObject o) {
        return new Cevap(200, "application/json; charset=utf-8", o.toString());
    }

    private static Map<String, String> ayir(String s) throws Exception {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String p : s.split("&")) {
            int i = p.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? p : p.substring(0, i), "UTF-8");
            m.put(k, i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static byte[] oku(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        in.close();
        return b.toByteArray();
    }

    private void isle(HttpExchange ex) throws IOException {
        Cevap c;
        try {
            Map<String, String> q = ayir(ex.getRequestURI().getRawQuery());
            String govde = new String(oku(ex.getRequestBody()), StandardCharsets.UTF_8);
            if ("POST".equals(ex.getRequestMethod())) q.putAll(ayir(govde));
            synchronized (this) {
                c = cevap(ex.getRequestURI().getPath(), q, ex.getRequestHeaders().getFirst("Cookie"));
            }
        } catch (Exception e) {
            c = new Cevap(500, "text/plain; charset=utf-8", String.valueOf(e));
        }
        if (c == null) c = new Cevap(404, "text/plain; charset=utf-8", "yok");
        ex.getResponseHeaders().set("Content-Type", c.tip);
        for (Map.Entry<String, String> h : c.basliklar.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(c.kod, head ? -1 : c.govde.length);
        if (!head) {
            OutputStream o = ex.getResponseBody();
            o.write(c.govde);
            o.close();
        }
        ex.close();
    }

    /**
     * The MAIL host writes its answers by hand: HttpServer sends header names as "Set-cookie", and off a
     * device (the JDK's HttpURLConnection under Robolectric) getHeaderFields() is case-sensitive, so
     * Quality.getCookie's get("Set-Cookie") would find no cookie (Android's map ignores case).
     */
    private void mailDinle() {
        while (!mailSoket.isClosed()) {
            try (Socket s = mailSoket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                String[] istek = in.readLine().split(" ");
                for (String l = in.readLine(); l != null && !l.isEmpty(); l = in.readLine()) {
                    // headers are not needed
                }
                URI u = new URI(istek[1]);
                Cevap c;
                try {
                    synchronized (this) {
                        c = cevap(u.getPath(), ayir(u.getRawQuery()), null);
                    }
                } catch (Exception e) {
                    c = new Cevap(500, "text/plain; charset=utf-8", String.valueOf(e));
                }
                if (c == null) c = new Cevap(404, "text/plain; charset=utf-8", "yok");
                StringBuilder h = new StringBuilder("HTTP/1.1 " + c.kod + " OK\r\nContent-Type: " + c.tip
                        + "\r\nContent-Length: " + c.govde.length + "\r\nConnection: close\r\n");
                for (Map.Entry<String, String> e : c.basliklar.entrySet()) h.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
                OutputStream o = s.getOutputStream();
                o.write(h.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
                if (!"HEAD".equals(istek[0])) o.write(c.govde);
                o.flush();
            } catch (Exception e) {
                // the socket closed, or a broken request: go on with the next one
            }
        }
    }

    private Cevap cevap(String yol, Map<String, String> q, String cookie) throws Exception {
        String email = q.get("email");
        if (yol.equals("/ayarlar")) return json(ayarlar());
        if (yol.equals("/filmsiteleri-adres")) return new Cevap(200, "text/plain; charset=utf-8", base + "/filmsiteleri");
        if (yol.equals("/filmsiteleri")) return json(siteler());
        if (yol.matches("/k[0-9]+")) {
            switch (yol.substring(2)) {
                case "83": return json(k83(email));
                case "72": return json(k72());
                case "75": case "84": return json(liste(email, String.valueOf(q.get("term_id")), false));
                case "79": return json(liste(email, String.valueOf(q.get("term_id")), true));
                case "17": return json(turlerCevap("1"));
                case "73": return json(turlerCevap("239"));
                case "66": return json(turlerCevap("338"));
                case "77": return json(k77(String.valueOf(q.get("p")), email));
                case "82": return json(k82(String.valueOf(q.get("sp")), email));
                case "61": return json(k61(String.valueOf(q.get("p")), String.valueOf(q.get("s")), String.valueOf(q.get("e"))));
                case "60": {
                    JSONObject k = oyuncu(String.valueOf(q.get("p")));
                    return json(new JSONObject().put("biography", k == null ? "" : k.getString("biography")).put("profile_path", ""));
                }
                case "80": return k80(q);
                case "81": return k81(q);
                case "5": {
                    String id = q.get("bolum_id");
                    boolean degisti = false;
                    if (id != null && icerikler.containsKey(id) && email != null && !email.isEmpty()) {
                        if ("1".equals(q.get("code"))) degisti = kume(izlenenler, email).add(id);
                        else if ("2".equals(q.get("code"))) degisti = kume(izlenenler, email).remove(id);
                    }
                    return new Cevap(200, "text/plain; charset=utf-8", String.valueOf(degisti));
                }
                case "6": {
                    String id = q.get("bolum_id");
                    if (id == null || !izlenme.containsKey(id)) return new Cevap(200, "text/plain; charset=utf-8", "false");
                    izlenme.put(id, izlenme.get(id) + 1);
                    return new Cevap(200, "text/plain; charset=utf-8", String.valueOf(izlenme.get(id)));
                }
                case "8": return json(k8(q));
                case "87": return json(k87(String.valueOf(q.get("sayfa"))));
                case "13": return json(k13());
                case "55": case "62": {
                    Icerik c = icerikler.get(q.get("bolum-id"));
                    return json(c == null || c.dizi == null ? new JSONObject().put("video-isim", new JSONArray()) : kaynaklar(c, null));
                }
                case "64": {
                    Icerik c = icerikler.get(q.get("film_id"));
                    return json(c == null || c.film == null ? new JSONObject().put("video-isim", new JSONArray()) : kaynaklar(c, null));
                }
                case "86": return json(k86(q.get("link")));
                case "63": return json(k63(String.valueOf(q.get("site_cat_id"))));
                case "78": return json(k78(String.valueOf(q.get("p"))));
                case "4": case "65": return json(api(q));
                case "85": return json(k85(q.get("bolum_id"), q.get("video_isim")));
                case "57": {
                    Map<String, String> k = new LinkedHashMap<>();
                    for (String a : new String[]{"email", "regId", "device", "sdk"}) k.put(a, String.valueOf(q.get(a)));
                    kayitlar.add(k);
                    return new Cevap(200, "text/plain; charset=utf-8", "true");
                }
                default: return null;
            }
        }
        String[] p = yol.split("/");
        if (yol.equals("/Linkler/download-link.php")) {
            JSONArray a = new JSONArray();
            for (String apk : APKLER) a.put(new JSONObject().put(apk, base + "/Linkler/" + apk));
            return json(new JSONObject().put("dlink", a));
        }
        if (yol.startsWith("/Linkler/") && java.util.Arrays.asList(APKLER).contains(p[2]))
            return new Cevap(200, "application/vnd.android.package-archive", apk(p[2]));
        if (yol.startsWith("/kaynak/")) {
            Object[] k = kaynakBul(base + yol);
            return k == null ? null : kaynakSayfasi((Icerik) k[0], (String) k[1], yol);
        }
        if (yol.startsWith("/dgn/") && yol.endsWith(".json")) {
            Object[] k = medyaSahibi(p[2].replace(".json", "-"));
            return k == null || !tur((String) k[1]).equals("dgn") ? null : json(dgn(p[2].substring(0, p[2].length() - 5)));
        }
        if (yol.startsWith("/medya/") && yol.endsWith(".mp4")) {
            Object[] k = medyaSahibi(p[2]);
            if (k == null) return null;
            Icerik c = (Icerik) k[0];
            String ad = c.kaynaklar.getString((String) k[1]);
            if (tur((String) k[1]).equals("mail") && (cookie == null || !cookie.contains(MAIL_COOKIE + "=" + cerez(ad))))
                return new Cevap(403, "text/plain; charset=utf-8", "cerez yok");
            return new Cevap(200, "video/mp4", mp4(p[2]));
        }
        if (yol.startsWith("/altyazi/") && yol.endsWith(".srt")) {
            Icerik c = icerikler.get(p[2].replace(".srt", ""));
            return c == null ? null : new Cevap(200, "application/x-subrip; charset=utf-8", srt(c));
        }
        if (yol.startsWith("/resim/") && yol.endsWith(".png")) return new Cevap(200, "image/png", png(p[2].hashCode()));
        if ((yol.startsWith("/bolum/") || yol.startsWith("/film/")) && icerikler.containsKey(p[2]))
            return new Cevap(200, "text/html; charset=utf-8", "<html><body><h1>" + icerikler.get(p[2]).baslik + "</h1></body></html>");
        if (yol.startsWith("/dizi/") && diziler.containsKey(p[2])) {
            JSONObject d = diziler.get(p[2]);
            return new Cevap(200, "text/html; charset=utf-8", "<html><body><h1>" + d.getString("post_title") + "</h1><p>"
                    + d.getString("post_content") + "</p></body></html>");
        }
        return null;
    }

    // ---------------------------------------------------------------- media

    /** A few hundred bytes: an MP4 'ftyp' box and a 'free' box holding the file's name. */
    private static byte[] mp4(String isim) {
        byte[] ad = isim.getBytes(StandardCharsets.UTF_8);
        int free = Math.max(8 + ad.length, 296);
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(24 + free);
        b.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                .put("isommp41".getBytes(StandardCharsets.US_ASCII));
        b.putInt(free).put("free".getBytes(StandardCharsets.US_ASCII)).put(ad);
        return b.array();
    }

    /** An APK-shaped zip holding one entry with the build's name. */
    private static byte[] apk(String isim) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(b);
        z.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
        z.write(isim.getBytes(StandardCharsets.UTF_8));
        z.closeEntry();
        z.close();
        return b.toByteArray();
    }

    /** A 16x16 PNG in one solid colour taken from the name. */
    private static byte[] png(int renk) {
        int w = 16;
        byte[] ham = new byte[w * (1 + w * 3)];
        for (int y = 0; y < w; y++)
            for (int x = 0; x < w; x++) {
                int i = y * (1 + w * 3) + 1 + x * 3;
                ham[i] = (byte) (renk >> 16);
                ham[i + 1] = (byte) (renk >> 8);
                ham[i + 2] = (byte) renk;
            }
        Deflater d = new Deflater();
        d.setInput(ham);
        d.finish();
        byte[] buf = new byte[ham.length + 64];
        int n = d.deflate(buf);
        d.end();
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        parca(o, "IHDR", java.nio.ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).put((byte) 0)
                .put((byte) 0).put((byte) 0).array());
        parca(o, "IDAT", java.util.Arrays.copyOf(buf, n));
        parca(o, "IEND", new byte[0]);
        return o.toByteArray();
    }

    private static void parca(ByteArrayOutputStream o, String tip, byte[] veri) {
        byte[] t = tip.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(veri);
        o.write(java.nio.ByteBuffer.allocate(4).putInt(veri.length).array(), 0, 4);
        o.write(t, 0, 4);
        o.write(veri, 0, veri.length);
        o.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}

// Stand-in for the coupon server's file host: images (small generated PNGs) and APK-like downloads.
package cn.briletia.stubserver;

import cn.briletia.stubserver.CouponServer.Fail;
import cn.briletia.stubserver.CouponServer.Reply;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSONObject;

/**
 * /files/img/NAME.png: a plain PNG, one colour taken from the name (banner_* 640x240, else 96x96).
 * /files/apk/NAME.apk: an APK-like zip (manifest text naming the task's package, and filler).
 * /files/NAME: a file shipped in stubs/cn/briletia/stubserver/files/.
 */
class FileRoutes {
    private static final Map<String, byte[]> CACHE = new HashMap<>();

    static void register(CouponServer s) {
        s.prefix("/files/img/", req -> Reply.bytes(image(req.path.substring("/files/img/".length())), "image/png"));
        s.prefix("/files/apk/", req -> {
            Reply r = Reply.bytes(apk(req.path.substring("/files/apk/".length())), "application/vnd.android.package-archive");
            r.headers.put("Content-Disposition", "attachment; filename=\"" + req.path.substring(11) + "\"");
            return r;
        });
        s.prefix("/files/", req -> {
            File f = shipped(req.path.substring("/files/".length()));
            if (f == null) {
                throw new Fail(404, "没有这个文件");
            }
            return Reply.bytes(Files.readAllBytes(f.toPath()), "application/octet-stream");
        });
    }

    private static File shipped(String name) {
        File f = new File(CouponServer.DIR + "/files", name);
        return !name.contains("..") && f.isFile() ? f : null;
    }

    static synchronized byte[] image(String name) throws Exception {
        byte[] b = CACHE.get("img/" + name);
        if (b != null) {
            return b;
        }
        File f = shipped(name);
        if (f != null) {
            b = Files.readAllBytes(f.toPath());
        } else {
            boolean banner = name.startsWith("banner");
            int w = banner ? 640 : 96;
            int h = banner ? 240 : 96;
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            int color = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.55f, 0.85f);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // banners are filled; others are a disc on white
                    boolean in = banner || (x - 47.5) * (x - 47.5) + (y - 47.5) * (y - 47.5) <= 44 * 44;
                    img.setRGB(x, y, in ? color : 0xffffff);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            b = out.toByteArray();
        }
        CACHE.put("img/" + name, b);
        return b;
    }

    static synchronized byte[] apk(String name) throws Exception {
        byte[] b = CACHE.get("apk/" + name);
        if (b != null) {
            return b;
        }
        File f = shipped(name);
        if (f != null) {
            b = Files.readAllBytes(f.toPath());
        } else {
            String pkg = "cn.briletia.coupon";
            String version = "";
            JSONObject task = CouponServer.find("tasks", "apk", name);
            if (task != null) {
                pkg = task.getString("bundle_id");
            }
            for (Object o : CouponServer.list("versions")) {
                if (name.equals(((JSONObject) o).getString("file"))) {
                    version = ((JSONObject) o).getString("name");
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(("<manifest package=\"" + pkg + "\" android:versionName=\"" + version + "\"/>\n")
                        .getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("classes.dex"));
                byte[] filler = new byte[96 * 1024];
                new Random(name.hashCode()).nextBytes(filler);
                zip.write(filler);
            }
            b = out.toByteArray();
        }
        CACHE.put("apk/" + name, b);
        return b;
    }
}

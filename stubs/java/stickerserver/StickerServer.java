// STAND-IN for outside code that can't be had here; the class comment below says what it stands for.
package stickerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the sticker web server of the sticker screens (CategoriesActivity,
 * BrowseStickersActivity). Serves from a data folder: each sub-folder is a category, its image
 * files are the stickers (the first by name is the category's image).
 * GetStickerCategories.php answers {"categories":[{"name","image"}]}; GetStickers.php answers one
 * page ({"pages","stickers":[{"title","thumb","image","ratio"}]}) by Category, PageNo and
 * per_page; /stickers/CATEGORY/FILE serves the image files. It also answers proxy-style requests
 * (absolute URI in the request line), so the app reaches it through the JVM's http.proxyHost /
 * http.proxyPort with its own URLs; image URLs it hands out name the host the request named.
 * Listens on loopback only. Run: java -cp target/classes stickerserver.StickerServer DIR PORT
 */
public class StickerServer
{
    final File dataDir;
    HttpServer server;

    public StickerServer(File dataDir)
    {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException
    {
        StickerServer server = new StickerServer(new File(args[0]));
        int port = server.start(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Sticker server on 127.0.0.1:" + port + " serving " + server.dataDir.getAbsolutePath());
    }

    /** Starts listening on 127.0.0.1 (port 0: any free port); returns the port. */
    public int start(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getRawAuthority() : exchange.getRequestHeaders().getFirst("Host");
            String path = uri.getPath();
            Map<String, String> query = query(uri.getRawQuery());
            if(path.endsWith("/GetStickerCategories.php"))
            {
                List<String> categories = new ArrayList<>();
                for(File category : folders())
                {
                    List<File> images = images(category);
                    categories.add("{\"name\":" + quote(category.getName()) + ",\"image\":" + quote(images.isEmpty() ? "" : url(host, images.get(0))) + "}");
                }
                send(exchange, 200, "application/json; charset=UTF-8", ("{\"categories\":[" + String.join(",", categories) + "]}").getBytes(StandardCharsets.UTF_8));
            }
            else if(path.endsWith("/GetStickers.php"))
            {
                File category = new File(dataDir, query.getOrDefault("Category", ""));
                List<File> images = category.getParentFile().equals(dataDir) ? images(category) : new ArrayList<>();
                int perPage = Integer.parseInt(query.getOrDefault("per_page", "150"));
                int pageNo = Integer.parseInt(query.getOrDefault("PageNo", "1"));
                List<String> stickers = new ArrayList<>();
                for(int i = (pageNo - 1) * perPage; i >= 0 && i < Math.min(images.size(), pageNo * perPage); i++)
                {
                    File image = images.get(i);
                    String name = image.getName();
                    stickers.add("{\"title\":" + quote(name.substring(0, name.lastIndexOf('.'))) + ",\"thumb\":" + quote(url(host, image)) + ",\"image\":" + quote(url(host, image)) + ",\"ratio\":" + ratio(image) + "}");
                }
                int pages = (images.size() + perPage - 1) / perPage;
                send(exchange, 200, "application/json; charset=UTF-8", ("{\"pages\":" + pages + ",\"stickers\":[" + String.join(",", stickers) + "]}").getBytes(StandardCharsets.UTF_8));
            }
            else if(path.startsWith("/stickers/"))
            {
                File file = new File(dataDir, path.substring("/stickers/".length()));
                boolean inside = file.getCanonicalPath().startsWith(dataDir.getCanonicalPath() + File.separator);
                if(inside && file.isFile())
                {
                    send(exchange, 200, type(file.getName()), Files.readAllBytes(file.toPath()));
                }
                else
                {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                }
            }
            else
            {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        }
        catch(RuntimeException | URISyntaxException e)
        {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    List<File> folders()
    {
        File[] files = dataDir.listFiles(File::isDirectory);
        List<File> list = new ArrayList<>(Arrays.asList(files == null ? new File[0] : files));
        list.sort(null);
        return list;
    }

    static List<File> images(File folder)
    {
        File[] files = folder.listFiles((dir, name) -> type(name).startsWith("image/"));
        List<File> list = new ArrayList<>(Arrays.asList(files == null ? new File[0] : files));
        list.sort(null);
        return list;
    }

    String url(String host, File image) throws URISyntaxException
    {
        String relative = dataDir.toURI().relativize(image.toURI()).getPath();
        return new URI("http", host, "/stickers/" + relative, null, null).toASCIIString();
    }

    /** Width over height of the image; 1 where it can't be read. */
    static double ratio(File image)
    {
        try
        {
            BufferedImage read = ImageIO.read(image);
            return read == null ? 1 : (double) read.getWidth() / read.getHeight();
        }
        catch(IOException e)
        {
            return 1;
        }
    }

    static String type(String name)
    {
        String lower = name.toLowerCase();
        if(lower.endsWith(".png")) return "image/png";
        if(lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if(lower.endsWith(".webp")) return "image/webp";
        if(lower.endsWith(".gif")) return "image/gif";
        return "application/octet-stream";
    }

    static String quote(String text)
    {
        StringBuilder out = new StringBuilder("\"");
        for(char c : text.toCharArray())
        {
            if(c == '"' || c == '\\') out.append('\\').append(c);
            else if(c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }

    static Map<String, String> query(String rawQuery)
    {
        Map<String, String> map = new HashMap<>();
        if(rawQuery == null) return map;
        for(String pair : rawQuery.split("&"))
        {
            int eq = pair.indexOf('=');
            if(eq > 0)
            {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try(OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }
}

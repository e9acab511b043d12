/*
 * Stand-in for the library's central server: reads the client's milproto requests (GET payload in
 * the request line, POST body "begin= ... end=") and the launcher's POST bodies.
 */
package centralserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Milproto
{
    /**
     * The fields of a GET request: the part of the path after '?', items separated by '&'.
     * Values are strings, lists are List of strings.
     */
    static Map<String, Object> parseGet(String path)
    {
        int index = path.indexOf('?');
        String payload = index >= 0 ? path.substring(index + 1) : "";
        Map<String, Object> request = parseItems(payload.split("&", -1), null, "&");
        request.put("_path", decode(index >= 0 ? path.substring(0, index) : path));
        return request;
    }

    /** The fields of a POST body (bytes as sent, the request path is not in the body). */
    static Map<String, Object> parsePost(byte[] body)
    {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        return parseItems(text.split("\n", -1), text, "\n");
    }

    /**
     * Reads key=value items; "key=__listbegin__" ... "__listend__" gives a list, as do the message
     * list ("__mesglistbegin__" ... "__mesglistend__") and hex lines ("__hexbegin__" ...
     * "__hexend__", kept as one string of hex digits). Binary fields ("key=__binbegin__N", N raw
     * bytes, "__binend__") are kept as ISO-8859-1 strings of their bytes.
     */
    private static Map<String, Object> parseItems(String[] items, String text, String separator)
    {
        Map<String, Object> request = new LinkedHashMap<String, Object>();
        for (int i = 0; i < items.length; i++)
        {
            String item = items[i];
            if (item.equals("begin=") || item.length() == 0)
                continue;
            if (item.equals("end="))
                break;
            int index = item.indexOf('=');
            if (index <= 0)
                continue;
            String key = item.substring(0, index);
            String value = item.substring(index + 1);
            if (value.startsWith("__listbegin__") || value.equals("__mesglistbegin__"))
            {
                String end = value.startsWith("__listbegin__") ? "__listend__" : "__mesglistend__";
                List<String> list = new ArrayList<String>();
                while (++i < items.length && !items[i].equals(end))
                    list.add(decode(items[i]));
                request.put(key, list);
            }
            else if (value.equals("__hexbegin__"))
            {
                StringBuilder hex = new StringBuilder();
                while (++i < items.length && !items[i].equals("__hexend__"))
                    hex.append(items[i]);
                request.put(key, hex.toString());
            }
            else if (value.startsWith("__binbegin__") && text != null)
            {
                // Find this item in the text and take the raw bytes after its line.
                int length = CentralServer.parseInt(value.substring("__binbegin__".length()), 0);
                int start = offsetOf(items, i) + item.length() + separator.length();
                String bytes = text.substring(start, Math.min(text.length(), start + length));
                request.put(key, bytes);
                // Skip the items the bytes and "__binend__" spanned.
                int end = text.indexOf("__binend__", start + length);
                while (i + 1 < items.length && offsetOf(items, i + 1) <= end)
                    i++;
            }
            else
            {
                request.put(key, decode(value));
            }
        }
        return request;
    }

    private static int offsetOf(String[] items, int n)
    {
        int offset = 0;
        for (int i = 0; i < n; i++)
            offset += items[i].length() + 1;
        return offset;
    }

    /** The launcher's POST body: begin=, key=value lines, end=. */
    static Map<String, String> parseLauncherPost(byte[] body)
    {
        Map<String, String> args = new LinkedHashMap<String, String>();
        for (String line : new String(body, StandardCharsets.ISO_8859_1).split("\n"))
        {
            int index = line.indexOf('=');
            if (index > 0 && !line.equals("begin=") && !line.equals("end="))
                args.put(line.substring(0, index), decode(line.substring(index + 1)));
        }
        return args;
    }

    /** Undoes the %XX escaping of values (the bytes are UTF-8). */
    static String decode(String s)
    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2)))
            {
                buf.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            }
            else
            {
                buf.write(c & 0xff);
            }
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c)
    {
        return Character.digit(c, 16) >= 0;
    }
}

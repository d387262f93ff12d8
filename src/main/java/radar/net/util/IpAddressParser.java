/*
 * Parses textual IP literals into raw address bytes. parseIpv6 handles hex groups, one :: elision,
 * an optional %zone suffix and a trailing dotted IPv4 part, which it hands to parseIpv4. A result
 * with the IPv4-mapped prefix is shortened to its four IPv4 bytes. isIpAddress only asks whether
 * parseIpv6 yields a result. A plain dotted IPv4 string therefore gives false, because it fills
 * only four of the sixteen bytes.
 */
package radar.net.util;

public class IpAddressParser {

    /**
     * 判断 域名 是否是一个IPv6地址（含内嵌IPv4的形式）
     *
     * @param name 域名
     * @return 判断结果
     */
    public static boolean isIpAddress(String name) {
        byte[] addr = parseIpv6(name);
        if (addr != null) {
            return true;
        }
        return false;
    }

    /**
     * Accepts one to four dot-separated decimal parts, and the last part fills all remaining
     * bytes, so 10.1 gives 10, 0, 0, 1. Returns null for empty input, more than 15 characters, an
     * empty part, a part over 255 before a dot, or a non-digit.
     */
    public static byte[] parseIpv4(String ipLiteral) {
        int l = ipLiteral.length();
        byte[] ipAddr = new byte[4];
        if ((l == 0) || (l > 15)) {
            return null;
        }
        int i = 0, n = 0, dot_count = 0;
        long val = 0;
        boolean first_in_group = true;
        while (i < l) {
            char c = ipLiteral.charAt(i);
            switch (c) {
                case '.':
                    if (first_in_group || (val < 0) || (val > 255)) {
                        return null;
                    }
                    if (dot_count == 3) {
                        return null;
                    }
                    ipAddr[n++] = (byte) (val & 0xff);
                    dot_count++;
                    val = 0;
                    first_in_group = true;
                    break;
                default:
                    int digit_value = Character.digit(c, 10);
                    if (digit_value < 0) {
                        return null;
                    }
                    val *= 10;
                    val += digit_value;
                    first_in_group = false;
            }
            i++;
        }
        // The last part must fit the bytes left. With n parts already written it must be below 2
        // to the power 8 * (4 - n), e.g. below 256 when n is 3.
        if (first_in_group || (val < 0) || (val >= (1L << (4 - n) * 8))) {
            return null;
        }
        switch (n) {
            case 0:
                ipAddr[3] = (byte) val;
                ipAddr[2] = (byte) (val >> 8);
                ipAddr[1] = (byte) (val >> 16);
                ipAddr[0] = (byte) (val >> 24);
                break;
            case 1:
                ipAddr[3] = (byte) val;
                ipAddr[2] = (byte) (val >> 8);
                ipAddr[1] = (byte) (val >> 16);
                break;
            case 2:
                ipAddr[3] = (byte) val;
                ipAddr[2] = (byte) (val >> 8);
                break;
            case 3:
                ipAddr[3] = (byte) val;
                break;
        }
        return ipAddr;
    }

    public static byte[] parseIpv6(String ipLiteral) {
        if (ipLiteral.length() < 2) {
            return null;
        }
        char[] ip = ipLiteral.toCharArray();
        byte[] tmp = new byte[16];

        int end = ip.length;
        int elision_start = -1;
        int i = 0, j = 0;

        int zoneIdStart = ipLiteral.indexOf("%");
        // A % at the very end leaves an empty zone id and is rejected. Otherwise everything from %
        // onward is ignored.
        if (zoneIdStart == end - 1) {
            return null;
        } else if (zoneIdStart != -1) {
            end = zoneIdStart;
        }

        // A leading colon is allowed only as part of ::. Scanning then starts at the second colon,
        // so that colon marks the elision.
        if (ip[i] == ':') {
            if (ip[++i] != ':') {
                return null;
            }
        }
        int currentStart = i;
        int val = 0;
        boolean leadingColon = false;
        parse:
        while (i < end) {
            char c = ip[i++];
            int digit_value = Character.digit(c, 16);
            if (digit_value != -1) {
                val <<= 4;
                val |= digit_value;
                if (val > 0xffff) {
                    return null;
                }
                leadingColon = true;
                continue;
            }
            switch (c) {
                case ':':
                    // currentStart marks where the current group begins. A dotted IPv4 tail is
                    // then re-read from there in decimal, and the hex value gathered for it is
                    // discarded.
                    currentStart = i;
                    // A colon with no digits before it is the second colon of ::. elision_start
                    // records how many bytes were written before it.
                    if (!leadingColon) {
                        if (elision_start != -1) {
                            return null;
                        }
                        elision_start = j;
                        continue;
                    }
                    if (i == end) {
                        return null;
                    }
                    if (j + 1 >= tmp.length) {
                        return null;
                    }
                    tmp[j++] = (byte) ((val >> 8) & 0xff);
                    tmp[j++] = (byte) (val & 0xff);
                    leadingColon = false;
                    val = 0;
                    continue;
                case '.':
                    // The embedded IPv4 part needs four free bytes and exactly three dots.
                    int len = j + 4;
                    if (len > tmp.length) {
                        return null;
                    }
                    String ia4 = ipLiteral.substring(currentStart, end);
                    int dot_count = 0, index = 0;
                    while ((index = ia4.indexOf('.', index)) != -1) {
                        dot_count++;
                        index++;
                    }
                    if (dot_count != 3) {
                        return null;
                    }
                    byte[] addr = parseIpv4(ia4);
                    if (addr == null) {
                        return null;
                    }
                    for (int k = 0; k < 4; k++) {
                        tmp[j++] = addr[k];
                    }
                    leadingColon = false;
                    // 末尾的IPv4部分已整体解析，结束扫描
                    break parse;
                default:
                    return null;
            }
        }

        if (leadingColon) {
            if (j + 1 >= tmp.length) {
                return null;
            }
            tmp[j++] = (byte) ((val >> 8) & 0xff);
            tmp[j++] = (byte) (val & 0xff);
        }
        // Moves the bytes written after the elision to the end of the array and zeroes the gap.
        // For 1::2, bytes 00 01 00 02 with elision_start 2 become 00 01, then twelve zeros, then
        // 00 02.
        if (elision_start != -1) {
            int n = j - elision_start;
            // An elision is rejected when all sixteen bytes are already written, since it would
            // stand for nothing.
            if (j == tmp.length) {
                return null;
            }
            for (i = 1; i <= n; i++) {
                tmp[tmp.length - i] = tmp[elision_start + n - i];
                tmp[elision_start + n - i] = 0;
            }
            j = tmp.length;
        }
        if (j != 16) {
            return null;
        }

        byte[] ipV4Addr = extractIpv4FromMapped(tmp);
        if (ipV4Addr != null) {
            return ipV4Addr;
        }
        return tmp;
    }

    /**
     * True when the first ten bytes are zero and bytes 10 and 11 are 0xff.
     */
    public static boolean isIpv4Mapped(byte[] src) {
        if (src.length < 16) {
            return false;
        }
        return ((src[0] == 0) && (src[1] == 0) && (src[2] == 0) && (src[3] == 0) &&
                (src[4] == 0) && (src[5] == 0) && (src[6] == 0) && (src[7] == 0) &&
                (src[8] == 0) && (src[9] == 0) && (src[10] == (byte) 0xff) &&
                (src[11] == (byte) 0xff));
    }

    public static byte[] extractIpv4FromMapped(byte[] src) {
        if (!isIpv4Mapped(src)) {
            return null;
        }
        byte[] dst = new byte[4];
        System.arraycopy(src, 12, dst, 0, 4);
        return dst;
    }
}

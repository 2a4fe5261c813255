/*
 * Finds a hardware address by running a platform network command and parsing its text output, then
 * caches it in a static field. getMacAddress picks the parser from PlatformUtils checks; each
 * parser reads the process output line by line, tokenizes the wanted line and closes the reader in
 * a finally block.
 */
package com.pririlin.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class MacAddressUtils {

    /**
     * Holds the address as parsed, not upper-cased; while it is null, every call runs the commands
     * again.
     */
    private static String MacAdress = null;

    /**
     * If several platform checks report true, the last parser's result is kept; a parser that
     * throws leaves the cache null and the exception reaches the caller.
     */
    public static String getMacAddress() throws Exception {
        if (MacAdress == null) {
            if (PlatformUtils.isWindows()) {
                MacAdress = getWindowsMacAddress();
            }
            if (PlatformUtils.isLinux()) {
                MacAdress = getLinuxMacAddress();
            }
            if (PlatformUtils.isSolaris()) {
                MacAdress = getSunSolarisMacAddress();
            }
            if (PlatformUtils.isMac()) {
                MacAdress = getMacintoshMacAddress();
            }
        }
        if (MacAdress != null) {
            return MacAdress.toUpperCase();
        } else {
            throw new Exception("Don't know how to get MAC Address for os " + PlatformUtils.getPlatformName());
        }
    }

    private static String getWindowsMacAddress() throws Exception {
        Process ps = Runtime.getRuntime().exec("ipconfig /all");
        BufferedReader br = null;

        try {
            br = new BufferedReader(new InputStreamReader(ps.getInputStream()));

            String line;

            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (isPhysicalAddressLine(line)) {
                    // The colon splits label from value: "Physical Address. . . :
                    // 00-1A-2B-3C-4D-5E" yields "00-1A-2B-3C-4D-5E" after trimming.
                    StringTokenizer tokenizer = new StringTokenizer(line, ":");
                    tokenizer.nextToken(); // skip Physical Address:
                    return tokenizer.nextToken().trim();
                }
            }

            throw new Exception("Can't get windows MAC Address");
        } finally {
            if (br != null)
                br.close();
        }
    }

    /**
     * Any exception from the arp parse, such as a missing line or too few fields, switches to the
     * ifconfig parse.
     */
    private static String getLinuxMacAddress() throws Exception {
        try {
            return getLinuxMacAddressViaArp();
        } catch (Exception e) {
            return getLinuxMacAddressViaIfconfig();
        }
    }

    private static String getLinuxMacAddressViaArp() throws IOException {
        Process ps = Runtime.getRuntime().exec("/sbin/arp");
        BufferedReader br = null;

        try {
            br = new BufferedReader(new InputStreamReader(ps.getInputStream()));

            String line;

            line = br.readLine(); // skip first line

            line = br.readLine(); // read first interface

            StringTokenizer tokenizer = new StringTokenizer(line, " \t");

            tokenizer.nextToken(); // skip first part
            tokenizer.nextToken(); // skip second part

            // Returns the third field: "host ether 00:11:22:33:44:55 C eth0" yields
            // "00:11:22:33:44:55"; fewer fields throws NoSuchElementException.
            return tokenizer.nextToken().trim();
        } finally {
            if (br != null)
                br.close();
        }
    }

    private static String getLinuxMacAddressViaIfconfig() throws IOException {
        Process ps = Runtime.getRuntime().exec("ifconfig");
        BufferedReader br = null;

        try {
            br = new BufferedReader(new InputStreamReader(ps.getInputStream()));

            String line;
            // Only the first output line is examined; a line with no tokens returns the empty
            // string rather than null.
            line = br.readLine();

            StringTokenizer tokenizer = new StringTokenizer(line, " \t");
            String elt = "";

            // the last token of the first line
            while (tokenizer.hasMoreTokens()) {
                elt = tokenizer.nextToken();
            }

            return elt;
        } finally {
            if (br != null)
                br.close();
        }

    }

    private static String getSunSolarisMacAddress() throws Exception {

        // Same parse as getLinuxMacAddressViaArp, but with no ifconfig fallback.
        Process ps = Runtime.getRuntime().exec("/sbin/arp");
        BufferedReader br = null;

        try {
            br = new BufferedReader(new InputStreamReader(ps.getInputStream()));

            String line;

            br.readLine(); // skip first line

            line = br.readLine(); // read first interface

            StringTokenizer tokenizer = new StringTokenizer(line, " \t");
            tokenizer.nextToken(); // skip first part
            tokenizer.nextToken(); // skip second part
            return tokenizer.nextToken().trim();
        } finally {
            if (br != null)
                br.close();
        }
    }

    private static String getMacintoshMacAddress() throws Exception {

        Process ps = Runtime.getRuntime().exec("ifconfig");
        BufferedReader br = null;

        try {
            br = new BufferedReader(new InputStreamReader(ps.getInputStream()));

            String line;

            // Trimming lets indented lines match; the first line starting with "ether" wins, so
            // "ether 00:11:22:33:44:55" yields its second token.
            while ((line = br.readLine()) != null) {
                line = line.trim(); // remove spaces before and after
                if (line.startsWith("ether")) {
                    StringTokenizer tokenizer = new StringTokenizer(line, " \t");
                    tokenizer.nextToken(); // skip first part
                    return tokenizer.nextToken();
                }
            }
        }
        finally {
            if (br != null)
                br.close();
        }

        // Reached only when no line started with "ether".
        throw new Exception("Can't obtain MacAddress...");
    }

    /**
     * Prefix match on the trimmed line against a fixed label list, one per noted language; output
     * in any other language leaves getWindowsMacAddress without a match, so it throws.
     */
    private static boolean isPhysicalAddressLine(String line) {
        return line.startsWith("Physical Address") // english
                || line.startsWith("Fyysinen osoite") // finnish
                || line.startsWith("Physikalische Adresse") // german
                || line.startsWith("Adres fizyczny") // polish
                || line.startsWith("Fysisk adress") // swedish
                || line.startsWith("Direcci\ufffdn f\ufffdsica"); // spanish
    }

    public static void main(String[] args) {
    }

}

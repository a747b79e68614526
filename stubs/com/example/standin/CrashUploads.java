package com.example.standin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in server's crash zip endpoint, POST /crash/zip (the crash handler's RequestDispatcher
 * posts there when ConfigManager's upload URL names it): it reads the multipart form that
 * NetZipRequest writes and keeps each upload in the state's "crashUploads" ({host, fields, fileName,
 * size, md5}, fields as sent). A form without a zipfile part, or whose zip_md5 is not the md5 of that
 * zip, is refused (400, nothing kept). StandInServer's handler calls answer with the raw body, as a
 * zip is not text, under the state's lock.
 */
public class CrashUploads {

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    /**
     * The answer to a crash zip upload, or null when the route is not this endpoint's.
     */
    @SuppressWarnings("unchecked")
    static Object answer(String route, String host, Map<String, String> query, String contentType, byte[] body) {
        if (!route.equals("POST /crash/zip")) {
            return null;
        }
        String delimiter = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        Map<String, String> fields = new LinkedHashMap<>();
        String fileName = null;
        byte[] zip = null;
        // ISO-8859-1 keeps each byte as one char, so the zip's bytes come back unchanged.
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(delimiter))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headersEnd);
            byte[] value = part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(headers);
            Matcher file = FILE_NAME.matcher(headers);
            if (file.find()) {
                fileName = file.group(1);
                zip = value;
            } else if (name.find()) {
                fields.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
        if (zip == null || !md5(zip).equals(fields.get("zip_md5"))) {
            throw new IllegalArgumentException("no zipfile part, or zip_md5 is not its md5");
        }
        Map<String, Object> upload = new LinkedHashMap<>();
        upload.put("host", host);
        upload.put("fields", fields);
        upload.put("fileName", fileName);
        upload.put("size", zip.length);
        upload.put("md5", fields.get("zip_md5"));
        ((List<Object>) StandInServer.state().get("crashUploads")).add(upload);
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("code", 200000);
        state.put("message", "ok");
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("data", upload);
        reply.put("state", state);
        return reply;
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

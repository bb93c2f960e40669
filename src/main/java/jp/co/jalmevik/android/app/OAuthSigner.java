/*
 * Builds the value of an OAuth 1.0 Authorization header for a URL, signed with HMAC-SHA1 as a POST
 * request. The fixed oauth_* fields go into a sorted map, the URL's query parameters are merged
 * with them into a second sorted map, and that map is re-encoded into the signature base string.
 * The base string is signed with the consumer and token secrets, and the Base64 signature joins
 * the oauth_* fields in the header. A fresh nonce and the current time make each call's output
 * differ, and any failure reaches the caller as the original exception, checked or not.
 */
package jp.co.jalmevik.android.app;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jp.co.jalmevik.android.security.Logger;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class OAuthSigner
{
    /**
     * Whole seconds since the Unix epoch, truncated from milliseconds.
     */
    private static int currentTimestamp()
    {
        return (int)(System.currentTimeMillis() / 1000L);
    }

    public static String buildAuthorization(String urlString)
    {
        try
        {
            String paramString = null;
            // The query may start after "?" or "/?"; \Q..\E matches them literally. "h/p?a=1"
            // gives urlStr "h/p" with paramString "a=1". "h/p/?a=1" gives urlStr "h/p/", as the
            // signed URL keeps its path whole, and the same paramString.
            String[] urlComponents = urlString.split("\\Q/?\\E");
            String urlStr = urlString.split("\\Q?\\E")[0];

            // Only a split into exactly two parts counts, so "h/p?a=1?b=2" ends with an empty
            // paramString.
            if (urlComponents[0].split("\\Q?\\E").length == 2)
            {
                paramString = urlComponents[0].split("\\Q?\\E")[1];
            }
            else if (urlComponents.length == 2)
            {
                paramString = urlComponents[1];
            }
            else
            {
                paramString = "";
            }

            Logger.verbose(OAuthSigner.class, "urlStr=" + urlStr);
            // A TreeMap keeps the oauth_* keys in name order, which fixes the order of both the
            // header fields and the signed pairs.
            SortedMap signatureMap = new TreeMap();
            signatureMap.put("oauth_timestamp", String.valueOf(currentTimestamp()));
            signatureMap.put("oauth_consumer_key", "YOUR_CONSUMER_KEY");
            signatureMap.put("oauth_signature_method", "HMAC-SHA1");
            signatureMap.put("oauth_nonce", UUID.randomUUID().toString());
            signatureMap.put("oauth_version", "1.0");
            signatureMap.put("oauth_token", "YOUR_TOKEN");

            // The oauth fields are copied first, so a query parameter with the same name
            // overwrites one.
            TreeMap allParams = new TreeMap();
            Iterator oauthIterator = signatureMap.entrySet().iterator();
            while (oauthIterator.hasNext())
            {
                java.util.Map.Entry oauthEntry = (java.util.Map.Entry)oauthIterator.next();
                allParams.put(oauthEntry.getKey(), oauthEntry.getValue());
            }

            // Query values come back decoded; a repeated name keeps only its last value, and a URL
            // that URI rejects throws URISyntaxException.
            List paramList = URLEncodedUtils.parse(new URI(urlString), "UTF-8");
            NameValuePair param;
            for (Iterator queryIterator = paramList.iterator(); queryIterator.hasNext(); allParams.put(param.getName(), param.getValue()))
            {
                param = (NameValuePair)queryIterator.next();
            }

            Set entrySet = allParams.entrySet();
            ArrayList paramsList = new ArrayList();
            String paramKey, value;
            for (Iterator allParamsIterator = entrySet.iterator(); allParamsIterator.hasNext(); paramsList.add(new BasicNameValuePair(paramKey, value)))
            {
                java.util.Map.Entry paramEntry = (java.util.Map.Entry)allParamsIterator.next();
                paramKey = (String)paramEntry.getKey();
                value = (String)paramEntry.getValue();
            }
            // Re-encodes the sorted pairs as "a=1&b=2"; a space is %20, as OAuth encodes it, not the
            // form encoding's "+" (a literal "+" is already %2B).
            String encodedParams = URLEncodedUtils.format(paramsList, "UTF-8").replace("+", "%20");

            String signatureParams = "";
            for (Iterator signatureIterator = signatureMap.entrySet().iterator(); signatureIterator.hasNext();)
            {
                java.util.Map.Entry signatureEntry = (java.util.Map.Entry)signatureIterator.next();
                signatureParams = signatureParams + "&" + signatureEntry.getKey() + "=" + signatureEntry.getValue();
            }
            String signatureParamString = signatureParams.substring(1) + "&" + paramString;

            // The base string is POST&url&params, each percent-encoded, so "&" inside the params
            // becomes %26.
            String baseStr = "POST&" + urlEncode(urlStr) + "&" + urlEncode(encodedParams);
            Logger.verbose(OAuthSigner.class, "base_str=" + baseStr);
            String encodedConsumerSecret = urlEncode("YOUR_CONSUMER_SECRET");
            String encodedToken = urlEncode("YOUR_TOKEN_SECRET");
            // The key joins the encoded consumer and token secrets with "&", as OAuth 1.0
            // HMAC-SHA1 signing expects; getBytes uses the platform's default charset.
            String signatureKey = encodedConsumerSecret + "&" + encodedToken;
            SecretKeySpec signingKey = new SecretKeySpec(signatureKey.getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance(signingKey.getAlgorithm());
            mac.init(signingKey);
            byte[] rawBytes = mac.doFinal(baseStr.getBytes());
            // Base64.DEFAULT adds line breaks. These are stripped so the 20-byte
            // digest becomes a single 28-character value.
            String hashBase64 = Base64.encodeToString(rawBytes, Base64.DEFAULT).replaceAll("\n", "");
            // oauth_signature sorts between oauth_nonce and oauth_signature_method, so the header
            // order is consumer_key, nonce, signature, signature_method, timestamp, token,
            // version.
            signatureMap.put("oauth_signature", hashBase64);

            String authHeader = "";
            for (Iterator paramIterator = signatureMap.entrySet().iterator(); paramIterator.hasNext();)
            {
                java.util.Map.Entry oauthParam = (java.util.Map.Entry)paramIterator.next();
                // Each value is URL-encoded again, so the Base64 signature's "+", "/" and "="
                // appear as %2B, %2F and %3D.
                authHeader += ", " + oauthParam.getKey() + "=" + "\"" + urlEncode((String)oauthParam.getValue()) + "\"";
            }

            // substring(2) drops the leading ", ", giving e.g. OAuth oauth_consumer_key="...",
            // oauth_nonce="...".
            return "OAuth " + authHeader.substring(2);
        }
        catch (Throwable t)
        {
            // throwUnchecked never returns; the throw keyword only lets the method compile without
            // a return.
            throw OAuthSigner.<RuntimeException>throwUnchecked(t);
        }
    }

    /**
     * Java must support UTF-8, so the wrapped exception is not expected to occur.
     */
    private static String urlEncode(String paramString)
    {
        try
        {
            return URLEncoder.encode(paramString, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException(e);
        }
    }

    // Rethrows any exception unchanged, including checked ones, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so the original exception propagates as is.
        throw (T)thrown;
    }

}

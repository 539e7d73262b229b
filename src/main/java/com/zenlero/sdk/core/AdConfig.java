package com.zenlero.sdk.core;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The ad server's answer to an ad request (xml=vast): a VAST 3.0 document, read into lists that
 * hold one entry per Ad, by index. A missing element gives "".
 *
 * From VAST: the Ad's id (getAdNoList, the number sent back as ads_no), AdTitle (getAds), the
 * Creative's id (getContents), Impression (getImpressionUrls), Linear/Duration "hh:mm:ss.mmm"
 * (getDurations), MediaFile (getFileUrls), VideoClicks/ClickThrough (getLandingUrls),
 * VideoClicks/ClickTracking (getExtraUrls), and the Tracking events start, firstQuartile, midpoint,
 * thirdQuartile and progress, the watched point (getTrackingUrls(2) to (6)), complete
 * (getLastTrackUrls) and close (getCloseTrackUrls).
 *
 * The SDK's own fields, which VAST has no element for, stand in the Ad's
 * Extensions/Extension type="zenlero": ResultCode ("-1" is no ad), Frequency
 * ("d|yyyyMMdd|yyyyMMdd|count", "p|days|count" or empty), MediaTag, TagType, UrlList ("^"-separated:
 * end-card image, end-card page, end-card image), AdType ("type1-1" ... "type3-2"), Skippable and
 * ShowEndcard ("true" or "false"), EndcardUrl (tracked when the end card shows) and EndcardAltUrl.
 */
final class AdConfig {
    private static final String[] ELEMENTS = {"AdTitle", "Impression", "Duration", "MediaFile", "ClickThrough",
            "ClickTracking", "ResultCode", "Frequency", "MediaTag", "TagType", "UrlList", "AdType", "Skippable",
            "ShowEndcard", "EndcardUrl", "EndcardAltUrl"};
    // getTrackingUrls(n) reads TRACKING_EVENTS[n - 2]
    private static final String[] TRACKING_EVENTS = {"start", "firstQuartile", "midpoint", "thirdQuartile",
            "progress", "complete", "close"};

    private final HashMap<String, List<String>> lists = new HashMap<String, List<String>>();

    AdConfig(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(1000);
        connection.setReadTimeout(2000);
        connection.setUseCaches(false);
        InputStream in = connection.getInputStream();
        try {
            NodeList ads = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("Ad");
            for (int i = 0; i < ads.getLength(); i++) {
                read((Element) ads.item(i));
            }
        } finally {
            in.close();
            connection.disconnect();
        }
    }

    private void read(Element ad) {
        add("id", ad.getAttribute("id"));
        NodeList creatives = ad.getElementsByTagName("Creative");
        add("Creative", creatives.getLength() == 0 ? "" : ((Element) creatives.item(0)).getAttribute("id"));
        for (String name : ELEMENTS) {
            NodeList nodes = ad.getElementsByTagName(name);
            add(name, nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim());
        }
        NodeList trackings = ad.getElementsByTagName("Tracking");
        for (String event : TRACKING_EVENTS) {
            String url = "";
            for (int i = 0; i < trackings.getLength(); i++) {
                Element tracking = (Element) trackings.item(i);
                if (event.equals(tracking.getAttribute("event"))) {
                    url = tracking.getTextContent().trim();
                }
            }
            add(event, url);
        }
    }

    private void add(String name, String value) {
        list(name).add(value);
    }

    private List<String> list(String name) {
        List<String> list = lists.get(name);
        if (list == null) {
            list = new ArrayList<String>();
            lists.put(name, list);
        }
        return list;
    }

    List<String> getResultCodes() {
        return list("ResultCode");
    }

    List<String> getAds() {
        return list("AdTitle");
    }

    List<String> getContents() {
        return list("Creative");
    }

    List<String> getAdNoList() {
        return list("id");
    }

    List<String> getFrequencyRules() {
        return list("Frequency");
    }

    List<String> getMediaTags() {
        return list("MediaTag");
    }

    List<String> getTagTypes() {
        return list("TagType");
    }

    List<String> getUrlLists() {
        return list("UrlList");
    }

    List<String> getFileUrls() {
        return list("MediaFile");
    }

    List<String> getDurations() {
        return list("Duration");
    }

    List<String> getTrackingUrls(int number) {
        return list(TRACKING_EVENTS[number - 2]);
    }

    List<String> getExtraUrls() {
        return list("ClickTracking");
    }

    List<String> getCloseTrackUrls() {
        return list("close");
    }

    List<String> getImpressionUrls() {
        return list("Impression");
    }

    List<String> getEndcardUrls() {
        return list("EndcardUrl");
    }

    List<String> getEndcardAltUrls() {
        return list("EndcardAltUrl");
    }

    List<String> getAdTypes() {
        return list("AdType");
    }

    List<String> getLandingUrls() {
        return list("ClickThrough");
    }

    List<String> getLastTrackUrls() {
        return list("complete");
    }

    List<String> getSkippableFlags() {
        return list("Skippable");
    }

    List<String> getShowEndcardFlags() {
        return list("ShowEndcard");
    }
}

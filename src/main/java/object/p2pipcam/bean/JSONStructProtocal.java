/*
 * Holds the JSON forms of a camera's Wi-Fi, colour and video encode settings as fields. Each
 * struct parses a reply object into its fields and writes them back under the same root key. The
 * video config parses each stream through IPCNetVideoEncode_st, whose JSONException reaches the
 * outer catch. The structs are inner classes, so creating one needs a JSONStructProtocal instance,
 * as in outer.new IPCNetCamColorCfg_st().
 */
package object.p2pipcam.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON structures exchanged with a camera. Each struct's fields are named as its JSON keys;
 * parseJSON returns false when a key is missing or has the wrong type, and toJSONString writes
 * the keys that parseJSON reads.
 */
public class JSONStructProtocal {

    /**
     * The camera's Wi-Fi settings, {"WiFiConfig":{...}}.
     */
    public class IPCNetWirelessConfig_st {
        public boolean WirelessEnable;
        public int WirelessStatus;
        public String SsidSetMode;
        public String EncType;
        public String SSID;
        public String Password;
        public boolean DhcpEnble;
        public String IP;
        public String Netmask;
        /**
         * Field names are spelled exactly as the camera's JSON keys, so renaming one breaks both
         * parsing and writing.
         */
        public String Getway;
        /**
         * Returns false if "WiFiConfig" or any required key is missing or has the wrong type.
         * Fields read before the failing key keep their new values. SsidSetMode is optional and
         * becomes the string "null" when absent.
         */
        public boolean parseJSON(JSONObject jsdata){
            JSONObject jsroot;
            try {
                jsroot = jsdata.getJSONObject("WiFiConfig");
                if(jsroot!=null){
                    WirelessEnable = jsroot.getBoolean("WirelessEnable");
                    WirelessStatus= jsroot.getInt("WirelessStatus");
                    EncType = jsroot.getString("EncType");
                    SSID = jsroot.getString("SSID");
                    Password = jsroot.getString("Password");
                    DhcpEnble = jsroot.getBoolean("DhcpEnble");
                    IP = jsroot.getString("IP");
                    Netmask = jsroot.getString("Netmask");
                    Getway = jsroot.getString("Getway");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            // A second, separate lookup lets a missing SsidSetMode fall back without failing the
            // whole parse.
            try {
                jsroot = jsdata.getJSONObject("WiFiConfig");
                if(jsroot!=null){
                    SsidSetMode = jsroot.getString("SsidSetMode");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // This is the four-letter string, not a null reference, so toJSONString then sends
                // "SsidSetMode":"null".
                SsidSetMode = "null";
            }
            return true;
        }
        /**
         * Writes the same keys under "WiFiConfig" that parseJSON reads. A null String field is
         * left out, because JSONObject.put with a null value removes the key. Returns null on
         * JSONException.
         */
        public String toJSONString(){
            JSONObject jsroot = new JSONObject();
            try {
                JSONObject jsresult = new JSONObject();
                // Primitive fields are always written, as false or 0 if never parsed or set.
                jsresult.put("WirelessEnable",WirelessEnable);
                jsresult.put("WirelessStatus",WirelessStatus);
                jsresult.put("SsidSetMode",SsidSetMode);
                jsresult.put("EncType",EncType);
                jsresult.put("SSID",SSID);
                jsresult.put("Password",Password);
                jsresult.put("DhcpEnble",DhcpEnble);
                jsresult.put("IP",IP);
                jsresult.put("Netmask",Netmask);
                jsresult.put("Getway",Getway);
                jsroot.put("WiFiConfig",jsresult);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            return jsroot.toString();
        }
    }

    /**
     * The camera's image colour settings, {"CamColorCfg":{...}}. SetDefault true asks the camera
     * to restore its default values.
     */
    public class IPCNetCamColorCfg_st {
        public int Brightness;
        public int Contrast;
        public int Saturtion;
        public int Acutance;
        public int Chroma;
        public boolean SetDefault;

        /**
         * Unlike the Wi-Fi struct, no key is optional; a missing one returns false, and the fields
         * read before it keep their new values.
         */
        public boolean parseJSON(JSONObject jsdata) {
            try {
                JSONObject jsroot = jsdata.getJSONObject("CamColorCfg");
                Brightness = jsroot.getInt("Brightness");
                Contrast = jsroot.getInt("Contrast");
                Saturtion = jsroot.getInt("Saturtion");
                Acutance = jsroot.getInt("Acutance");
                Chroma = jsroot.getInt("Chroma");
                SetDefault = jsroot.getBoolean("SetDefault");
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        public String toJSONString() {
            JSONObject jsroot = new JSONObject();
            try {
                JSONObject jsresult = new JSONObject();
                jsresult.put("Brightness", Brightness);
                jsresult.put("Contrast", Contrast);
                jsresult.put("Saturtion", Saturtion);
                jsresult.put("Acutance", Acutance);
                jsresult.put("Chroma", Chroma);
                // SetDefault is sent as it stands, so it should be false unless the caller wants
                // the camera's defaults restored.
                jsresult.put("SetDefault", SetDefault);
                jsroot.put("CamColorCfg", jsresult);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            return jsroot.toString();
        }
    }

    /**
     * One resolution that a video stream offers.
     */
    public class IPCNetVideoResolutionOpt_st {
        /**
         * The spelling matches the JSON key that both parse and write use.
         */
        public int Witdh;
        public int Height;
    }

    /**
     * One video stream's encode settings, with the encoders and resolutions it offers.
     */
    public class IPCNetVideoEncode_st {
        public String Encode;
        public String[] OpionEncode;
        public int RateCtrl;
        public int Witdh;
        public int Height;
        public IPCNetVideoResolutionOpt_st[] VideoResolutionOpt;
        /**
         * Set from the array length in parseJSON but never written by toJSON, so it must be
         * updated by hand if VideoResolutionOpt is replaced.
         */
        public int VideoResolutionOptNum;
        public int PicQuantity;
        public int FrameRate;
        public int IFrame;

        /**
         * Throws instead of returning false, so a failure in any stream fails the whole
         * IPCNetVideoEncodeCfg_st parse.
         */
        void parseJSON(JSONObject jsroot) throws JSONException {
            Encode = jsroot.getString("Encode");
            JSONArray jsoptions = jsroot.getJSONArray("OpionEncode");
            // The array is sized from the JSON array; for example, ["H264","H265"] gives a length
            // of 2.
            OpionEncode = new String[jsoptions.length()];
            for (int i = 0; i < OpionEncode.length; i++) {
                OpionEncode[i] = jsoptions.getString(i);
            }
            RateCtrl = jsroot.getInt("RateCtrl");
            Witdh = jsroot.getInt("Witdh");
            Height = jsroot.getInt("Height");
            JSONArray jsresolutions = jsroot.getJSONArray("VideoResolutionOpt");
            VideoResolutionOpt = new IPCNetVideoResolutionOpt_st[jsresolutions.length()];
            for (int i = 0; i < VideoResolutionOpt.length; i++) {
                JSONObject jsresolution = jsresolutions.getJSONObject(i);
                VideoResolutionOpt[i] = new IPCNetVideoResolutionOpt_st();
                VideoResolutionOpt[i].Witdh = jsresolution.getInt("Witdh");
                VideoResolutionOpt[i].Height = jsresolution.getInt("Height");
            }
            // VideoResolutionOpt is replaced before its entries are read, so a failure partway
            // through leaves the later slots null.
            VideoResolutionOptNum = VideoResolutionOpt.length;
            PicQuantity = jsroot.getInt("PicQuantity");
            FrameRate = jsroot.getInt("FrameRate");
            IFrame = jsroot.getInt("IFrame");
        }

        /**
         * Expects OpionEncode and VideoResolutionOpt to be non-null, as parseJSON leaves them.
         */
        JSONObject toJSON() throws JSONException {
            JSONObject jsresult = new JSONObject();
            jsresult.put("Encode", Encode);
            jsresult.put("OpionEncode", new JSONArray(OpionEncode));
            jsresult.put("RateCtrl", RateCtrl);
            jsresult.put("Witdh", Witdh);
            jsresult.put("Height", Height);
            JSONArray jsresolutions = new JSONArray();
            for (IPCNetVideoResolutionOpt_st res : VideoResolutionOpt) {
                jsresolutions.put(new JSONObject().put("Witdh", res.Witdh).put("Height", res.Height));
            }
            jsresult.put("VideoResolutionOpt", jsresolutions);
            jsresult.put("PicQuantity", PicQuantity);
            jsresult.put("FrameRate", FrameRate);
            jsresult.put("IFrame", IFrame);
            return jsresult;
        }
    }

    /**
     * The camera's video encode settings, {"VideoEncodeCfg":{"VideoEncode":[...]}}, one entry per
     * stream.
     */
    public class IPCNetVideoEncodeCfg_st {
        public IPCNetVideoEncode_st[] VideoEncode;

        public boolean parseJSON(JSONObject jsdata) {
            try {
                JSONArray jsencodes = jsdata.getJSONObject("VideoEncodeCfg").getJSONArray("VideoEncode");
                // The array is replaced before any stream is parsed, so a failure at stream i
                // leaves the streams after it null or partly filled while parseJSON returns false.
                VideoEncode = new IPCNetVideoEncode_st[jsencodes.length()];
                for (int i = 0; i < VideoEncode.length; i++) {
                    VideoEncode[i] = new IPCNetVideoEncode_st();
                    VideoEncode[i].parseJSON(jsencodes.getJSONObject(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        public String toJSONString() {
            JSONObject jsroot = new JSONObject();
            try {
                JSONArray jsencodes = new JSONArray();
                // Streams are written in array order, which keeps their positions the same as in
                // the parsed reply.
                for (IPCNetVideoEncode_st encode : VideoEncode) {
                    jsencodes.put(encode.toJSON());
                }
                jsroot.put("VideoEncodeCfg", new JSONObject().put("VideoEncode", jsencodes));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            return jsroot.toString();
        }
    }

    /**
     * The camera's list of access points.
     */
    public class IPCNetWifiAplist {
    }
}

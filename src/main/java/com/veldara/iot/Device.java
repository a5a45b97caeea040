/*
 * Acts as a single shared client for a device that is reached either directly over a TCP socket or
 * through an HTTP server. connect opens the socket, either from an address or from a uid looked up
 * through DeviceQuery. login picks the route and records isLocal, and for the server route it also
 * records the setDevice URL that logout, command and uart reuse, so login must come first.
 * Requests are JSON strings with a seq value; after login they carry a cid and a nested crypto
 * object. modbus builds a CRC-checked byte frame and sends it through uart.
 */
package com.veldara.iot;

import android.util.Base64;

import com.veldara.iot.util.CRC16Util;
import com.veldara.iot.util.Config;
import com.veldara.iot.util.HexUtil;
import com.veldara.iot.util.Md5Util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.HashMap;

import javax.net.SocketFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class Device {
    private static final String TAG = "Device";
    private Socket socket = null;
    /**
     * Set only by login's remote branch; later remote calls post here, so it is null until a
     * remote login has happened.
     */
    private String setDeviceUrl = null;
    private String serverIp = Config.SERVER_IP;
    private int serverPort = Config.SERVER_PORT;
    /**
     * Chosen by login or setLocal, and decides whether later calls use the socket or HTTP.
     */
    private boolean isLocal = true;

    private Device(){

    }

    private static volatile Device instance = null;
    /**
     * Double-checked locking on a volatile field, so only one instance is ever built even with
     * concurrent callers.
     */
    public static Device getInstance() {
        if (instance == null)
            synchronized (Device.class){
                if (instance == null)
                    instance= new Device();
            }
        return instance;

    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    /**
     * Closes any earlier socket first. Any failure (name lookup, timeout after
     * Config.SOCKET_TIMEOUT) returns false, and the field may then hold the closed or unconnected
     * socket.
     */
    public boolean connect(String ip, Integer port) {
        boolean result = false;
        try {
            if (socket != null) {
                socket.close();
            }

            InetAddress address = InetAddress.getByName(ip);
            SocketAddress remoteAddr = new InetSocketAddress(address, port);

            socket = SocketFactory.getDefault().createSocket();
            socket.connect(remoteAddr, Config.SOCKET_TIMEOUT);

            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Resolves the device's url and port through DeviceQuery; returns false when no info exists or
     * the port is not stored as an Integer.
     */
    public boolean connect(String uid) {
        boolean result = false;
        try {
            DeviceQuery deviceQuery = DeviceQuery.getInstance();
            HashMap<String, Object> connectInfo = deviceQuery.getConnectInfo(uid);
            if (connectInfo != null) {
                String url = (String)connectInfo.get("url");
                Integer port = (Integer)connectInfo.get("port");
                result = connect(url, port);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Returns an empty string when the lookup fails or has no url.
     */
    public String getConnectIp(String uid) {
        String result = "";
        Object value = getValueByKey(uid, "url");
        if (value != null) {
            result = String.valueOf(value);
        }
        return result;
    }

    public String getBoardType(String uid) {
        String result = "";
        Object value = getValueByKey(uid, "type");
        if (value != null) {
            result = String.valueOf(value);
        }
        return result;
    }

    /**
     * Any lookup exception is swallowed and yields null.
     */
    private Object getValueByKey(String uid, String key) {
        Object result = null;
        try {
            DeviceQuery deviceQuery = DeviceQuery.getInstance();
            HashMap<String, Object> connectInfo = deviceQuery.getConnectInfo(uid);
            if (connectInfo != null) {
                result = connectInfo.get(key);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * A timeout of 0 blocks the read with no limit. One read of at most 1024 chars is taken, so a
     * longer reply returns only what that read gets. End of stream or no socket gives null.
     */
    private String invoke(String jsonStr, int timeout) throws IOException {
        String result = null;

        if (socket != null) {
            socket.setSoTimeout(timeout);

            DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
            // The request is encoded with the platform default charset.
            dos.write(jsonStr.getBytes());
            dos.flush();

            char[] data = new char[1024];
            BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            int len = br.read(data);
            if (len > 0) {
                result = String.valueOf(data, 0, len);
            }

            if (result != null) {
                result = result.trim();
            }
        }

        return result;
    }

    /**
     * Posts the JSON (or no body) with only a connection timeout set. The body is returned on HTTP
     * 200; any other status or exception gives null, and a non-200 body is closed. The client is
     * shut down after every call.
     */
    private String invokeByRemote(String remoteUrl, String jsonstr) {
        String result = null;

        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, Config.HTTP_CLIENT_TIMEOUT);
        HttpClient client = new DefaultHttpClient(params);

        try {
            HttpPost post = new HttpPost(remoteUrl);
            post.setHeader("Content-type", "application/json");

            if (jsonstr != null) {
                StringEntity stringEntity = new StringEntity(jsonstr);
                post.setEntity(stringEntity);
            }

            HttpResponse response = client.execute(post);
            StatusLine statusLine = response.getStatusLine();
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                result = out.toString();
                out.close();
            } else {
                response.getEntity().getContent().close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        client.getConnectionManager().shutdown();

        return result;
    }

    /**
     * The password itself is never sent: tcn1 hashes uid, password and the random RN concatenated
     * as text, e.g. uid "u1", password "p", RN 42 hashes "u1p42". The reply text, or null, is
     * returned unparsed.
     */
    public String login(String uid, String username, String password, String lang, boolean local) {
        String result = null;
        isLocal = local;
        try {
            int rn = Config.getRn();
            /*
             * tcn1 = MD5(uid+password+RN)
             */
            String tcn1 = Md5Util.encrypt(uid + password + rn);

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("seq", Config.getSeq());
            jsonObj.put("cmd", Config.LOGIN_CMD);
            // The lang key is sent only when it is non-blank.
            if (lang != null && lang.trim().length() > 0) {
                jsonObj.put("lang", lang);
            }
            jsonObj.put("uid", uid);
            jsonObj.put("username", username);
            jsonObj.put("RN", rn);
            jsonObj.put("tcn1", tcn1);
            String jsonStr = jsonObj.toString();
            if(local) {
                result = invoke(jsonStr, 0);
            }
            else {
                setDeviceUrl = String.format("http://%s:%s/iotAPI/setDevice/%s", serverIp, serverPort, uid);
                result = invokeByRemote(setDeviceUrl, jsonStr);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public String logout(int cid) {
        String result = null;
        try {
            JSONObject jsonObj = new JSONObject();
            JSONObject cryptoObj = new JSONObject();
            jsonObj.put("cid", cid);
            jsonObj.put("seq", Config.getSeq());
            // The crypto object is added before it is filled; because it is stored by reference,
            // the later put still shows up in toString.
            jsonObj.put("crypto", cryptoObj);
            cryptoObj.put("cmd", Config.LOGOUT_CMD);

            String jsonStr = jsonObj.toString();
            if (isLocal)
                result = invoke(jsonStr, 0);
            else
                result = invokeByRemote(setDeviceUrl, jsonStr);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public String command(int cid, String cmd, String param) {
        String result = null;

        // A null or blank cmd returns null without sending anything.
        if (cmd != null && cmd.trim().length() > 0) {
            try {
                JSONObject jsonObj = new JSONObject();
                JSONObject cryptoObj = new JSONObject();
                jsonObj.put("cid", cid);
                jsonObj.put("seq", Config.getSeq());
                jsonObj.put("crypto", cryptoObj);
                cryptoObj.put("cmd", cmd);
                // A blank param is left out of the request rather than sent empty.
                if (param != null && param.trim().length() > 0) {
                    cryptoObj.put("param", param);
                }

                String jsonStr = jsonObj.toString();
                if (isLocal)
                    result = invoke(jsonStr, 0);
                else
                    result = invokeByRemote(setDeviceUrl, jsonStr);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    public String uart(int cid, int wait, byte[] data, int dev) {
        String result = null;

        try {
            // Trimming drops the trailing newline that Base64.DEFAULT adds.
            String encodeData = Base64.encodeToString(data, Base64.DEFAULT).trim();

            JSONObject jsonObj = new JSONObject();
            JSONObject cryptoObj = new JSONObject();
            jsonObj.put("cid", cid);
            jsonObj.put("seq", Config.getSeq());
            jsonObj.put("crypto", cryptoObj);
            cryptoObj.put("cmd", Config.UART_CMD);
            cryptoObj.put("wait", wait);
            cryptoObj.put("data", encodeData);
            cryptoObj.put("dev", dev);

            String jsonStr = jsonObj.toString();
            if (isLocal)
                result = invoke(jsonStr, Config.SOCKET_TIMEOUT);
            else
                result = invokeByRemote(setDeviceUrl, jsonStr);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public String getUartByRemote(String uid) {
        String uartUrl = String.format("http://%s:%s/iotAPI/getStatus/%s/uart", serverIp, serverPort, uid);
        // Passing null sends a POST with no body.
        return invokeByRemote(uartUrl, null);
    }

    public String getServerByRemote(String uid) {
        String getServerUrl = String.format("http://%s:%s/iotAPI/getServer/%s", serverIp,
                serverPort, uid);
        return invokeByRemote(getServerUrl, null);
    }

    /**
     * The address must have at least eight hex digits. The copy loop fills indices 2 to 5, so the
     * frame is the first two fixed values followed by the four address bytes, e.g. "0001000A"
     * gives 05 03 00 01 00 0A.
     */
    public  String  modbus(int cid, int wait, String address, int dev)
    {
        String result = null;
        try {

            //按照modbus协议规定将地址和数量装入数组
            int[] array = new int[6];
            array[0] = 0x05;
            array[1] = 0x03;
            array[2] = 0xf0;
            array[3] = 0x4c;
            array[5] = 0x02;
            String[] addressData = new String[4];
            //获取地址并存放到数组里
            for (int i = 1; i <= 4; i++) {
                //获取4字节将每个字节放入数组中
                addressData[i - 1] = address.substring((i - 1) * 2, i * 2);
            }
            //将4字节地址存入数组
            for (int i = 0; i < addressData.length; i++) {
                array[i + 2] = Integer.parseInt(addressData[i], 16);
            }
            //CRC校验得到两字节校验码
            int crc = CRC16Util.checkSum(array);
            int[] newArr = new int[array.length + 2];
            System.arraycopy(array, 0, newArr, 0, array.length);
            // The CRC is appended low byte first, then the upper bits.
            newArr[newArr.length - 2] = crc & 0xff;
            newArr[newArr.length - 1] = crc >> 8;

            StringBuffer sb = new StringBuffer();

            for (int j = 0; j < newArr.length; j++) {
                String str = Integer.toHexString(newArr[j]);
                // Pads one-digit values so each byte becomes two hex characters, e.g. 0x5 becomes
                // "05", before HexUtil turns the string back into bytes.
                if (str.length() == 1) {
                    str = "0" + str;
                }
                sb.append(str);
            }
            //拼接成的十六进制命令字符串
            String hexStr = sb.toString();

            byte[] data = HexUtil.hexToByteArray(hexStr);
            // Returns uart's reply; a short or non-hex address throws inside the try and yields
            // null.
            result = uart(cid, wait, data, dev);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }
}

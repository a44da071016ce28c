/*
 * Defines the shapes of UDP payloads exchanged with the PC and the source-type codes that tag
 * them. Receive and Send each have an ack and a sync slot, with ack deprecated in Receive and sync
 * deprecated in Send. BroadcastParam carries an address, port, source type and device ID, while
 * BroadcastPcParam carries only a source type and a UUID. The two IntDef annotations constrain
 * each sendKbn field for source checks only, since their retention is SOURCE.
 */
package jp.co.milarix.backup.pc;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * UDPデータに関する定義です。
 */
public interface DatagramData {
    
    /**
     * UDPデータ受信クラスです。
     */
    public static class Receive {
        
        /** 応答用ブロードキャスト */
        @Deprecated
        public BroadcastPcParam ack;
        
        /** 同期用ブロードキャスト */
        public BroadcastPcParam sync;
    }
    
    /**
     * UDPデータ送信クラスです。
     */
    public static class Send {
        
        /** 応答用ブロードキャスト */
        public BroadcastParam ack;
        
        /** 同期用ブロードキャスト */
        @Deprecated
        public BroadcastParam sync;
    }
    
    /**
     * UDPデータ送信クラスです。
     */
    public static class BroadcastParam {

        /** IPアドレス */
        public String ipAddress;
        
        /** ポート */
        public int port;
        
        /** 送信元区分 */
        public @DatagramData.SendKbnByPc int sendKbn;
        
        /** デバイスID */
        public String deviceId;
    }

    /**
     * UDPデータ送信クラスです。
     * PC用
     */
    public static class BroadcastPcParam {

        /** 送信元区分 */
        public @DatagramData.SendKbnByDevice int sendKbn;
        
        /** UUID */
        public String uuid;
    }    
    
    /** 送信元区分：Android */
    @Deprecated
    public static final int SEND_ANDROID_PROMOTION = 0x01;
    
    /** 送信元区分：PC */
    public static final int SEND_PC_PROMOTION = 0x02;
    
    /** 送信元区分：AndroidからPCへの応答 */
    public static final int SEND_ANDROID_PC_PROMOTION_REPLY = 0x03;
    
    /**
     * {@link DatagramData.BroadcastParam#sendKbn}用のIntDef設定をします。
     */
    @IntDef({
        // BroadcastParam.sendKbn is checked against codes 0x01 and 0x02; the deprecated Android
        // code is still accepted.
        SEND_ANDROID_PROMOTION, 
        SEND_PC_PROMOTION, 
        })
    @Retention(RetentionPolicy.SOURCE)
    public @interface SendKbnByPc {};
    
    /**
     * {@link DatagramData.BroadcastPcParam#sendKbn}用のIntDef設定をします。
     */
    @IntDef({
        // BroadcastPcParam.sendKbn is limited to the single reply code 0x03.
        SEND_ANDROID_PC_PROMOTION_REPLY
        })
    @Retention(RetentionPolicy.SOURCE)
    public @interface SendKbnByDevice {};    
}

/*
 * Holds one purchase record in public fields, together with int constants for the values of
 * chargeType, deleteFlag, status and consumeFlag. The constants are primitive int while those
 * fields are boxed Integer. Comparing a field with == against a constant unboxes it and throws
 * NullPointerException when the field is null. Nothing here stops a field from holding a value
 * outside its constant set.
 */
package jp.co.milarix.backup.api.js3.dto;

/**
 * Status constants run 0 to 5 and consume-flag constants run 0 to 2, while the charge-type
 * constants start at 1, so 0 is not a defined charge type.
 */
public class PurchasesDto {

    /** 購入情報タイプ：Android */
    public final static int CHARGE_TYPE_ANDROID = 1;
    /** 購入情報タイプ：iPhone */
    public final static int CHARGE_TYPE_IPHONE = 2;

    /** 削除フラグ：初期値 */
    public final static int DELETE_FLAG_NOT_DELETE = 0;
    /** 削除フラグ：削除 */
    public final static int DELETE_FLAG_DELETE = 1;

    /** 認証ステータス：購入済み */
    public final static int STATUS_PURCHASED = 0;
    /** 認証ステータス：キャンセル */
    public final static int STATUS_CANCEL = 1;
    /** 認証ステータス：返金 */
    public final static int STATUS_REFUND = 2;
    /** 認証ステータス：期限切れ */
    public final static int STATUS_EXPIRATION = 3;
    /** 認証ステータス：無効 */
    public final static int STATUS_INVALID = 4;
    /** 認証ステータス：エラー */
    public final static int STATUS_ERROR = 5;

    /** 消費フラグ：未消費 */
    public final static int CONSUME_FLAG_NOT_CONSUMED = 0;
    /** 消費フラグ：未消費/API実行未 */
    public final static int CONSUME_FLAG_CONSUMED_NOT_EXECUTED = 1;
    /** 消費フラグ：消費済み/API実行済み */
    public final static int CONSUME_FLAG_CONSUMED_EXECUTED = 2;

    /** 購入情報ID*/
    public Long purchasesId;
    /** 商品ID*/
    public String productId;
    /** Iphoneトランザクション情報*/
    public String purchase;
    /** Iphoneレシート情報*/
    public String receipt;
    /** 販売元コード*/
    public String distCode;
    /** 削除フラグ*/
    public Integer deleteFlag;
    /** Androidトランザクション情報(JSON解析後)*/
    public Long purchaseDatetime;
    /** Androidトランザクション情報(JSON解析後)*/
    public String purchaseToken;
    /** 商品タイプ*/
    public Integer productType;
    /** AS認証ステータス*/
    public Integer status;
    /** 購入情報タイプ*/
    public Integer chargeType;
    /** AS購入ID*/
    public String orderId;
    /** AS最新レシート*/
    public String latestReceipt;
    /** AS消費フラグ*/
    public Integer consumeFlag;
    /** AS決済ID*/
    public String transactionId;
}

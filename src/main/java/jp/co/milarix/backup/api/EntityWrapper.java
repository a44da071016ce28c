/*
 * Wraps an Apache HttpClient HttpEntity so callers get its content stream with the library's
 * failures turned into this API's exceptions: an IOException becomes NetworkIOException and an
 * IllegalStateException becomes UnexpectedException.
 */
package jp.co.milarix.backup.api;

import java.io.IOException;
import java.io.InputStream;

import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;

import org.apache.http.HttpEntity;

/**
 * {@link HttpEntity}を統合するクラス。
 */
public class EntityWrapper {
    /**
     * 統合されたエンティティ。
     */
    private final HttpEntity entity;
    
    /**
     * コンストラクタ。
     * 
     * @param entity 統合されたエンティティ
     */
    private EntityWrapper(HttpEntity entity) {
        this.entity = entity;
    }
    
    /**
     * エンティティのストリームの取得。
     *
     * @return エンティティのストリーム
     * @throws NetworkIOException レスポンスのデータの読み取りに失敗した場合
     * @throws UnexpectedException すでにストリームの読み込みが行われているなどのエラー状態にある場合
     */
    public InputStream getContent() throws NetworkIOException, UnexpectedException {
        try {
            return entity.getContent();
        } catch (IOException e) {
            throw new NetworkIOException(e);
        } catch (IllegalStateException e) {
            // HttpEntity.getContent throws IllegalStateException when the content stream cannot be
            // created, a state problem of the entity rather than an I/O failure, so it goes
            // through wrapStateError.
            throw UnexpectedException.wrapStateError(e);
        }
    }
    
    /**
     * {@link HttpEntity}をラップする。
     *
     * @param entity ラップする{@link HttpEntity}
     * @return ラップされたEntityWrapper
     */
    public static EntityWrapper wrap(HttpEntity entity) {
        return new EntityWrapper(entity);
    }
}

/*
 * Declares a package-private checked exception that carries only a message, which is handed
 * straight to Exception.
 */
package jp.co.jalmevik.android.security;

/***************************************************************************************************
 * リソース例外
 ***************************************************************************************************/
class ResourceException extends Exception {

    public ResourceException(String ex) {
        super(ex);
    }
}

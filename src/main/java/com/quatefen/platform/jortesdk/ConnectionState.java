/*
 * States a service connection passes through while binding and unbinding.
 */
package com.quatefen.platform.jortesdk;

enum ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    DISCONNECTING
}

package app.base.core.protocol.api;

/**
 * Receives the result of a ProtocolBase request.
 */
public interface ProtocolListener<T> {
}

package rpc;

public final class RpcSupport {
    public static int version;

    private RpcSupport() {
    }
}

/*
 * Tracks in memory which online players are authenticated, and for players who disconnect while
 * authenticated, a remembered session holding their IP address and expiry time so a reconnect can
 * skip the password. rememberOnDisconnect moves a player from the authenticated set into the
 * session map; resume checks that map and, if it passes, puts the player back into the set.
 * Nothing here is persisted.
 */
package net.meltenor.auth;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.meltenor.Config;
import net.minecraft.server.level.ServerPlayer;

public final class SessionManager {
    private final Set<UUID> authenticatedPlayers = new HashSet<>();
    private final Map<UUID, LoginSession> sessions = new HashMap<>();

    public boolean isAuthenticated(ServerPlayer player) {
        return authenticatedPlayers.contains(player.getUUID());
    }

    public void authenticate(ServerPlayer player) {
        authenticatedPlayers.add(player.getUUID());
    }

    public void logout(ServerPlayer player) {
        authenticatedPlayers.remove(player.getUUID());
        sessions.remove(player.getUUID());
    }

    public void unauthenticate(ServerPlayer player) {
        authenticatedPlayers.remove(player.getUUID());
    }

    public boolean resume(ServerPlayer player) {
        // A value of zero or less turns session resumption off.
        if (Config.sessionExpireSeconds <= 0) {
            return false;
        }

        LoginSession session = sessions.get(player.getUUID());
        // Expired sessions are removed; a session expiring exactly now still counts.
        if (session == null || session.expiresAtMillis() < System.currentTimeMillis()) {
            sessions.remove(player.getUUID());
            return false;
        }

        // A different IP refuses resumption but keeps the session, so a later reconnect from the
        // original address inside the window can still resume.
        if (Config.requireSameIpForSession && !session.ipAddress().equals(ipAddress(player))) {
            return false;
        }

        authenticate(player);
        return true;
    }

    public void rememberOnDisconnect(ServerPlayer player) {
        // remove returns false for a player who was not authenticated, so leaving unauthenticated
        // also drops any stale session.
        if (!authenticatedPlayers.remove(player.getUUID()) || Config.sessionExpireSeconds <= 0) {
            sessions.remove(player.getUUID());
            return;
        }

        // For example 300 seconds gives an expiry 300000 ms from now; the 1000L keeps the product
        // in long arithmetic.
        long expiresAt = System.currentTimeMillis() + Config.sessionExpireSeconds * 1000L;
        sessions.put(player.getUUID(), new LoginSession(ipAddress(player), expiresAt));
    }

    public void invalidate(UUID playerId) {
        authenticatedPlayers.remove(playerId);
        sessions.remove(playerId);
    }

    private String ipAddress(ServerPlayer player) {
        SocketAddress remoteAddress = player.connection.getRemoteAddress();
        if (remoteAddress instanceof InetSocketAddress inetSocketAddress) {
            InetAddress address = inetSocketAddress.getAddress();
            // An unresolved address falls back to its host string.
            return address != null ? address.getHostAddress() : inetSocketAddress.getHostString();
        }
        // Addresses that are not internet socket addresses are compared by their toString form.
        return remoteAddress.toString();
    }

    private record LoginSession(String ipAddress, long expiresAtMillis) {
    }
}

package net.meltenor.auth;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

/**
 * One stored account. Only the hash is kept, never the password itself.
 */
public record PlayerAccount(UUID playerId, String passwordHash) {
    public static final Codec<PlayerAccount> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.xmap(UUID::fromString, UUID::toString).fieldOf("playerId").forGetter(PlayerAccount::playerId),
            Codec.STRING.fieldOf("passwordHash").forGetter(PlayerAccount::passwordHash)
    ).apply(instance, PlayerAccount::new));
}

/*
 * Keeps player accounts keyed by UUID as world saved data, fetched per server from the overworld's
 * data storage. On load, the codec reads a map of string keys to account records and turns each
 * key into a UUID, dropping keys that don't parse. On save, UUIDs become strings again and the
 * encoded result is merged into the supplied tag. The registering and password-changing methods
 * store a freshly hashed password and mark the data dirty so the game writes it on its next save.
 */
package net.meltenor.auth;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.meltenor.nullpass;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class AccountStorage extends SavedData {
    private static final String DATA_NAME = "nullpass_accounts";
    /**
     * Accounts are written under "accounts" with UUID strings as keys; fromEncodedAccounts and
     * encodedAccounts convert between that form and the in-memory map.
     */
    private static final Codec<AccountStorage> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.unboundedMap(Codec.STRING, PlayerAccount.CODEC).fieldOf("accounts").forGetter(AccountStorage::encodedAccounts)
    ).apply(instance, AccountStorage::fromEncodedAccounts));

    private final Map<UUID, PlayerAccount> accounts = new HashMap<>();

    public static AccountStorage get(MinecraftServer server) {
        // computeIfAbsent returns the instance already held by the data storage, otherwise loads
        // it from disk under DATA_NAME through load, otherwise creates an empty one.
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(AccountStorage::new, AccountStorage::load, null),
                DATA_NAME
        );
    }

    private static AccountStorage load(CompoundTag tag, HolderLookup.Provider registries) {
        // resultOrPartial logs any error and keeps what did parse; if nothing usable comes back,
        // an empty storage is returned, so unreadable data starts with no accounts.
        return CODEC.parse(NbtOps.INSTANCE, tag)
                .resultOrPartial(nullpass.LOGGER::error)
                .orElseGet(AccountStorage::new);
    }

    private static AccountStorage fromEncodedAccounts(Map<String, PlayerAccount> encodedAccounts) {
        AccountStorage storage = new AccountStorage();
        encodedAccounts.forEach((key, account) -> {
            try {
                // A key such as "abc" makes UUID.fromString throw; that one entry is logged and
                // skipped while the others still load.
                storage.accounts.put(UUID.fromString(key), account);
            } catch (IllegalArgumentException exception) {
                nullpass.LOGGER.warn("Ignoring invalid NullPass account UUID: {}", key);
            }
        });
        return storage;
    }

    private Map<String, PlayerAccount> encodedAccounts() {
        Map<String, PlayerAccount> encoded = new HashMap<>();
        accounts.forEach((id, account) -> encoded.put(id.toString(), account));
        return encoded;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // The encoded value is cast to CompoundTag and its "accounts" entry is merged into the tag
        // the game passes in.
        CODEC.encodeStart(NbtOps.INSTANCE, this)
                .resultOrPartial(nullpass.LOGGER::error)
                .ifPresent(encoded -> tag.merge((CompoundTag) encoded));
        return tag;
    }

    public boolean isRegistered(UUID playerId) {
        return accounts.containsKey(playerId);
    }

    public boolean passwordMatches(UUID playerId, String password) {
        PlayerAccount account = accounts.get(playerId);
        // An unknown player yields false without any hashing.
        return account != null && PasswordHasher.matches(password, account.passwordHash());
    }

    public void register(UUID playerId, String password) {
        // Any existing account for this UUID is replaced, so callers check isRegistered first.
        accounts.put(playerId, new PlayerAccount(playerId, PasswordHasher.hash(password)));
        setDirty();
    }

    public void changePassword(UUID playerId, String password) {
        PlayerAccount account = accounts.get(playerId);
        // Without an account nothing changes and the data is not marked dirty.
        if (account == null) {
            return;
        }
        accounts.put(playerId, new PlayerAccount(playerId, PasswordHasher.hash(password)));
        setDirty();
    }
}

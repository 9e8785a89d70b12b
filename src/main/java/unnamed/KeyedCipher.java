package unnamed;

/**
 * A keyed symmetric stream cipher (RC4): the bytes are XORed with a key stream, so encrypt and
 * decrypt are the same operation. The score protocol and /res/config.enc use it.
 */
public final class KeyedCipher {

	private final byte[] key;

	public KeyedCipher(final byte[] key) {
		this.key = key;
	}

	public final byte[] encrypt(final byte[] data) {
		final int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		// The state is rebuilt on every call, so each message starts the key stream afresh and
		// calls do not depend on each other.
		for (int i = 0, j = 0; i < 256; i++) {
			// The key repeats to cover all 256 steps, so it must hold at least one byte.
			j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
			final int t = s[i]; s[i] = s[j]; s[j] = t;
		}
		final byte[] out = new byte[data.length];
		for (int n = 0, i = 0, j = 0; n < data.length; n++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			final int t = s[i]; s[i] = s[j]; s[j] = t;
			out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
		}
		return out;
	}

	public final byte[] decrypt(final byte[] data) {
		return encrypt(data);
	}
}

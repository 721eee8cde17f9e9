// Stand-in for tgio.rncryptor's RNCryptorNative (not served here). The app only constructs it and never encrypts or
// decrypts with it, so it has no members.
package tgio.rncryptor;

public class RNCryptorNative {
}

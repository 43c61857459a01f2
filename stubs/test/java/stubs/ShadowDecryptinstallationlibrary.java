package stubs;

import com.zalbevan.decryptinstallationlibrary.Decryptinstallationlibrary;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native APK install check "decryptinstallationlibrary": it always refuses.
 */
@Implements(Decryptinstallationlibrary.class)
public class ShadowDecryptinstallationlibrary {

	@Implementation
	public String decypttext(byte[] array) {
		return null;
	}

	@Implementation
	public boolean decyptboolean(byte[] array) {
		return false;
	}

	@Implementation
	public int decyptcode(byte[] array) {
		return -1;
	}

}

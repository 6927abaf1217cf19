// Stand-in for the LDAP helper library's GenericInput, which no registry serves: holds the value
// that a helper call hands back. Only the members UMEdao calls.
package configuration.utils;

public class GenericInput<T> {

	private final T genericInput;

	public GenericInput(T genericInput) {
		this.genericInput = genericInput;
	}

	public T getGenericInput() {
		return genericInput;
	}
}

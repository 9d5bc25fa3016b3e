/*
 * Holds a validity flag and a message, exposed through read-only getters.
 */
package unnamed;

public class Result
{
	private boolean valid;
	private String message;

	public boolean isValid()
	{
		return this.valid;
	}

	public String getMessage()
	{
		return this.message;
	}
}

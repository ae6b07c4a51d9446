/**
 * Told by an AmountCanvas when its amount is confirmed with Ok or FIRE.
 */
public interface AccountActionListener {
	/**
	 * The amount is not passed; a listener reads it from its own canvas.
	 */
	public void amountEntered();
}

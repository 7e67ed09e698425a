public final class ArgList{
	public int type;
	public Object[] args;
	
	/**
	 * The array is stored as given.
	 */
	public ArgList(int type, Object[] args) {
		this.type = type;
		this.args = args;
	}
	
	public ArgList() {
		type = 0;
		args = null;
	}
}

public final class ArgList{
	public int count;
	public Object[] args;
	
	/**
	 * The array is stored as given; count is not checked against its length.
	 */
	public ArgList(int count, Object[] args) {
		this.count = count;
		this.args = args;
	}
	
	public ArgList() {
		count = 0;
		args = null;
	}
}

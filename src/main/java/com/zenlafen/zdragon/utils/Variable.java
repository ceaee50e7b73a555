package com.zenlafen.zdragon.utils;

/**
 * this class represents a variable found in the code
 *
 */
public class Variable {
	
	/**
	 * 
	 * name of the variable
	 */
	private final String name;
	
	/**
	 * 
	 * offset of the variable in the text
	 */
	private final int pos;
	
	/**
	 * 
	 * offset of the "{" that opens the variable's scope, -1 when global
	 */
	public int scopeBegin;
	
	/**
	 * 
	 * offset of the "}" that closes the variable's scope, -1 when global
	 */
	public int scopeEnd;
	
	/**
	 * 
	 * @param name name of the variable
	 * @param pos offset of the variable in the text
	 * @param scopeBegin offset of the scope's "{", -1 when global
	 * @param scopeEnd offset of the scope's "}", -1 when global
	 */
	public Variable(String name, int pos, int scopeBegin, int scopeEnd) {
		// there is no equals or hashCode, so ZDragon keeps names unique by itself
		this.name = name;
		this.pos = pos;
		this.scopeBegin = scopeBegin;
		this.scopeEnd = scopeEnd;
	}
	
	/**
	 * 
	 * @return the name of the variable
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * 
	 * @return the offset of the variable in the text
	 */
	public int getPos() {
		return pos;
	}
}

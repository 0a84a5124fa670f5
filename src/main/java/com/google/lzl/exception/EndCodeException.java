/*
 * Unchecked exception, a NullPointerException subclass, carrying either a fixed default message or
 * one the caller supplies.
 */
package com.google.lzl.exception;

public class EndCodeException extends NullPointerException
{

	private static final long serialVersionUID = -4037717541141761331L;

	public EndCodeException()
	{
		super("程序代码被拦截了，都到这里说明某一个判断条件执行了true，使得剩余的代码不在这行了，这个功能类似于goto");
	}

	public EndCodeException(String message)
	{
		super(message);
	}
}

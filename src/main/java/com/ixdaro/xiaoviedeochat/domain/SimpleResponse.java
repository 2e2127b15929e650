/*
 * Serializable response wrapper with two int status fields and a data payload of type T, which
 * here is an imported class, not a generic parameter. toString reports reposne and data only;
 * response does not appear in it.
 */
package com.ixdaro.xiaoviedeochat.domain;

import com.tencent.feedback.proguard.T;

import java.io.Serializable;

public class SimpleResponse implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public int reposne;
	public T data;
	public int response;
	
	
	public void setResponse(int response){
		this.response =response;
	}
	public int getResponse() {
		return response;
	}
	public int getReposne() {
		return reposne;
	}

	public void setReposne(int reposne) {
		this.reposne = reposne;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
	@Override
	public String toString() {
		return "SimpleResponse [reposne=" + reposne + ", data=" + data + "]";
	}
	
	
	
	

}

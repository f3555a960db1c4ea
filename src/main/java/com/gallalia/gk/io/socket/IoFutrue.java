package com.gallalia.gk.io.socket;

/**
 * 异步IO结果
 */
public interface IoFutrue {

}

/*
 * Empty generic marker interface that declares no methods for implementers to supply.
 */
package com.nortator.patriarch.network.service;

public interface HttpService<T> {
}

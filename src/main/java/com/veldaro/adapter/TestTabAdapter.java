package com.veldaro.adapter;

/**
 * Only the type of StoreActivity's unused "adapter" field; nothing creates or calls it, so it has
 * no members.
 */
public class TestTabAdapter {
}

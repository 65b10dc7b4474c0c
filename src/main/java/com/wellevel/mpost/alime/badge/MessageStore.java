package com.wellevel.mpost.alime.badge;

public class MessageStore {
}

package com.wellevel.mpost.alime.db;

public class MessageRecord {
}

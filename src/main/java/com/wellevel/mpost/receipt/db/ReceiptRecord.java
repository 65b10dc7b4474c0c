package com.wellevel.mpost.receipt.db;

public class ReceiptRecord {
}

package transaction

import android.database.sqlite.SQLiteDatabase

/**
 * Runs [body] in a database transaction, exclusive or not. The transaction is marked as
 * successful only if [body] returns normally, and is always ended afterwards.
 */
inline fun <T> SQLiteDatabase.withTransaction(
  exclusive: Boolean = true,
  body: SQLiteDatabase.() -> T
): T {
  if (exclusive) {
    beginTransaction()
  } else {
    beginTransactionNonExclusive()
  }
  // If body throws, setTransactionSuccessful is skipped and endTransaction rolls the work back.
  return try {
    body().also { setTransactionSuccessful() }
  }
  finally {
    endTransaction()
  }
}

/*
 * Carries either a value or an error from a data call, built through the success and failure
 * factories.
 */
package se.synenia.domain.model.net;

import java.util.Objects;


public class DataResult<T> {
    public final T data;
    public final Throwable error;

    /**
     * The constructor is private, so instances come only from success or failure. Each factory
     * leaves the other field null.
     */
    private DataResult(T data, Throwable error) {
        this.data = data;
        this.error = error;
    }

    public T getData() {
        return data;
    }

    public Throwable getError() {
        return error;
    }

    public static <T> DataResult<T> success(T data) {
        return new DataResult<>(data, null);
    }

    public static <T> DataResult<T> failure(Throwable error) {
        return new DataResult<>(null, error);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DataResult<?> that = (DataResult<?>) o;
        return Objects.equals(data, that.data) && Objects.equals(error, that.error);
    }

    @Override
    public int hashCode() {
        return Objects.hash(data, error);
    }

    @Override
    public String toString() {
        return new StringBuilder("ApiResponse{data=")
                .append(data)
                .append(", error=").append(error)
                .append('}')
                .toString();
    }

    /**
     * Success is judged by the error alone. So success(null) counts as success, and failure(null)
     * also reads as success because its error is null.
     */
    public boolean indicatesSuccess() {
        return error == null;
    }
}

package org.springframework.httpservice;

/**
 * Stand-in for the maker's HTTP-service layer (not part of Spring): a type its services are
 * configured with; nothing here calls it.
 */
public interface HandlerResultResolver {
}

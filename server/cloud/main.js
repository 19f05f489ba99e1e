// The app asks for the Likes rows whose LikeUsers array holds the user with a plain equality
// (whereEqualTo("LikeUsers", id)), which the PostgreSQL adapter answers with an error; $all gives
// that equality the array-contains meaning the app relies on.
Parse.Cloud.beforeFind('Likes', (request) => {
  const users = request.query._where.LikeUsers;
  if (typeof users === 'string') {
    request.query.containsAll('LikeUsers', [users]);
  }
  return request.query;
});
